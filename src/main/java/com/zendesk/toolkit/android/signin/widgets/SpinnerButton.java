/*
 * Wraps a Button so that its label can be swapped for a progress spinner. init inflates the inner
 * Button and the spinner view. When XML attributes are given, it also reads enabled and text from
 * them and builds a rounded background that uses the theme's toolkitPrimaryColor while enabled and
 * a fixed disabled color otherwise. showSpinner(true) saves the label, blanks it and detaches the
 * click listener, and showSpinner(false) restores both. setEnabled is passed to the inner Button
 * so that its background follows the enabled state.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zendesk.toolkit.android.signin.R;

public class SpinnerButton extends FrameLayout {
    private static final int[] ANDROID_PROPERTY_SET = {
            android.R.attr.enabled,
            android.R.attr.text
    };
    private static final int[] TOOLKIT_PROPERTY_SET = {
            R.attr.toolkitPrimaryColor
    };

    /**
     * These index constants are positions in the two arrays above, so reordering an array means
     * changing them too.
     */
    private static final int ANDROID_PROPERTY_INDEX_ENABLED = 0;
    private static final int ANDROID_PROPERTY_INDEX_TEXT = 1;
    private static final int TOOLKIT_PROPERTY_INDEX_PRIMARY_COLOR = 0;

    private Button button;
    private View spinner;
    /**
     * Label saved by showSpinner(true) and put back by showSpinner(false).
     */
    private String currentText = "";
    /**
     * Kept here so that showSpinner(false) can reattach the listener it removed.
     */
    private View.OnClickListener clickListener;

    public SpinnerButton(Context context) {
        super(context);
        init(context, null);
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpinnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpinnerButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private Drawable buildBackground(float cornerRadius, int backgroundColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(backgroundColor);
        return drawable;
    }

    private StateListDrawable buildStateSelector(
            float cornerRadius,
            int primaryColor,
            int secondaryColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the enabled entry must
        // come before the empty catch-all; if swapped, the disabled color would always show.
        stateListDrawable.addState(
                new int[]{android.R.attr.state_enabled},
                buildBackground(cornerRadius, primaryColor)
        );
        stateListDrawable.addState(
                new int[]{},
                buildBackground(cornerRadius, secondaryColor)
        );

        return stateListDrawable;
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(getContext(), R.layout.toolkit_android_signin_widget_spinner_button, this);
        button = findViewById(R.id.btn_spinner);
        spinner = findViewById(R.id.spinner);

        // Without attributes init stops after inflating, so no background is built and the saved
        // label stays empty.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_PROPERTY_SET);
        // This call passes no AttributeSet, so the color comes from the context theme and not from
        // the XML tag.
        TypedArray a2 = context.obtainStyledAttributes(TOOLKIT_PROPERTY_SET);
        try {
            setEnabled(a.getBoolean(ANDROID_PROPERTY_INDEX_ENABLED, true));
            CharSequence buttonText = a.getText(ANDROID_PROPERTY_INDEX_TEXT);
            setText(buttonText);
            // Without android:text in the XML the text is null and the saved label stays empty.
            currentText = buttonText != null ? buttonText.toString() : "";

            // Falls back to 0, a fully transparent color, when the theme does not define
            // toolkitPrimaryColor.
            int primaryColor = a2.getColor(TOOLKIT_PROPERTY_INDEX_PRIMARY_COLOR, 0);
            int disabledColor = getResources().getColor(R.color.toolkit_android_signin_widget_disabled_color);

            StateListDrawable buttonBackground = buildStateSelector(
                    getResources().getDimensionPixelSize(R.dimen.toolkit_android_signin_button_radius),
                    primaryColor,
                    disabledColor
            );
            button.setBackgroundDrawable(buttonBackground);
        } finally {
            // Both arrays are recycled even if reading them throws.
            a.recycle();
            a2.recycle();
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // The state drawable sits on the inner Button, so that Button must get the enabled state,
        // not only this container.
        button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        this.clickListener = listener;
        button.setOnClickListener(listener);
    }

    public final void setText(int textResourceId) {
        setText(getContext().getResources().getText(textResourceId));
    }

    public final void setText(CharSequence text) {
        button.setText(text);
    }

    public final void showSpinner(final boolean show) {
        if (show) {
            // The label is read at call time, so text set through setText after init is restored
            // as well.
            currentText = button.getText().toString();
            button.setText("");
            // Removing the listener means taps are ignored while the spinner shows.
            button.setOnClickListener(null);
            spinner.setVisibility(VISIBLE);
        } else {
            button.setText(currentText);
            button.setOnClickListener(clickListener);
            spinner.setVisibility(INVISIBLE);
        }
    }
}
