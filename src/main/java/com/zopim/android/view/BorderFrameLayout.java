package com.zopim.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zopim.android.R;

/**
 * A frame layout with borders. Allows setting container backgrounds and color
 * on each side of the frame.
 */
public class BorderFrameLayout extends FrameLayout {

    /**
     * The only drawable ever installed as this view's background; any other background is nested
     * inside it.
     */
    private BorderDrawable borderDrawable;

    public BorderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create an empty border drawable if our drawable is empty.
        if (borderDrawable == null) {
            // super() may already have called setBackgroundDrawable, which creates this drawable
            // first; reusing it keeps a background set during super().
            borderDrawable = new BorderDrawable();
        }

        if (attrs != null) {

            // Attribute indices: width/color pairs for left, top, right and bottom.
            TypedArray borders = getResources().obtainAttributes(attrs,
                    R.styleable.BorderFrameLayout);
            // Missing attributes give a zero-thickness border and a black color.
            int leftThickness = (int) borders.getDimension(0, 0);
            int leftColor = borders.getColor(1, Color.BLACK);

            borderDrawable.setLeftBorder(leftThickness, leftColor);

            leftThickness = (int) borders.getDimension(2, 0);
            leftColor = borders.getColor(3, Color.BLACK);
            borderDrawable.setTopBorder(leftThickness, leftColor);

            leftThickness = (int) borders.getDimension(4, 0);
            leftColor = borders.getColor(5, Color.BLACK);
            borderDrawable.setRightBorder(leftThickness, leftColor);

            leftThickness = (int) borders.getDimension(6, 0);
            leftColor = borders.getColor(7, Color.BLACK);
            borderDrawable.setBottomBorder(leftThickness, leftColor);
        }

        // If a background was set add it as the inner border drawable.
        if (getBackground() != null) {
            borderDrawable.setBackground(borderDrawable);
        }

        // Goes through the override below; because the argument is borderDrawable itself, it
        // reaches the real view background.
        setBackgroundDrawable(borderDrawable);
    }

    /**
     * Any background other than borderDrawable is set as the inner background, so setting a
     * background never removes the borders.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {

        // Only the border drawable itself becomes the view background.
        if (background == borderDrawable) {
            super.setBackgroundDrawable(background);
        } else {
            // Initialize a new BorderDrawable if our drawable is null.
            if (borderDrawable == null) {
                // This can run during the super constructor, before the constructor body has
                // created the drawable.
                borderDrawable = new BorderDrawable();
            }

            // Set the background of the border drawable.
            borderDrawable.setBackground(background);
        }
    }

    public BorderFrameLayout(Context context) {
        this(context, null);
    }
}
