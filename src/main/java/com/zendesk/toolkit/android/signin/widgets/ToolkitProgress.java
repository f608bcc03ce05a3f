/*
 * A ProgressBar that always spins indeterminately in one tint color. init reads the spinner color
 * attribute, falling back to the theme's colorPrimary, and onFinishInflate applies it with
 * SRC_ATOP mode. The single-argument constructor skips init, so color stays 0 there.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.zendesk.toolkit.android.signin.R;

public class ToolkitProgress extends ProgressBar {

    private int color;

    public ToolkitProgress(Context context) {
        super(context);
    }

    public ToolkitProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ToolkitProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolkitProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Applied here because onFinishInflate runs once XML inflation is done; a view created
        // only in code never gets this call, so it is never tinted or set indeterminate.
        getIndeterminateDrawable().setTint(color);
        setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
        setIndeterminate(true);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing defStyleAttr lets a style referenced by the theme supply the spinner color; no
        // default style resource is used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolkitProgress, defStyleAttr, 0);

        try {
            //color
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            // An explicit spinner color attribute wins; otherwise the theme primary resolved just
            // above is kept.
            this.color = typedArray.getColor(R.styleable.ToolkitProgress_toolkitAndroidSignInProgressSpinnerColor, color);
        } finally {
            typedArray.recycle();
        }
    }

}
