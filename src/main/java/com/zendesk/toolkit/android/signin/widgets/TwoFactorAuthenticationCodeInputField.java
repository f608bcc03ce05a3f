/*
 * A LinearLayout that holds one two-factor code input view and forwards every public call to it.
 * At construction it checks AccessibilityHelper.isEnabled and adds either the accessible or the
 * default widget as its only child. Layout attributes and styles are passed to the parent and not
 * read otherwise.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observable;

public class TwoFactorAuthenticationCodeInputField extends LinearLayout {

    private TwoFactorAuthenticationInputWidget inputWidget;

    public TwoFactorAuthenticationCodeInputField(Context context) {
        super(context);
        init(context);
    }

    public TwoFactorAuthenticationCodeInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoFactorAuthenticationCodeInputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TwoFactorAuthenticationCodeInputField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Delegates to the chosen widget; what the Boolean values mean is set by that widget.
     */
    public Observable<Boolean> getCodeCompleteObservable() {
        return inputWidget.getCodeCompleteObservable();
    }

    public String getInputCode() {
        return inputWidget.getInputCode();
    }

    public final void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        inputWidget.setOnEditorActionListenerForInput(listener);
    }

    public final void clear() {
        inputWidget.clear();
    }

    public final void focus() {
        inputWidget.focus();
    }

    private void init(Context context) {
        View twoFactorCodeView = buildTwoCodeInputView(context);
        addView(twoFactorCodeView);

        // The cast requires the built view to implement TwoFactorAuthenticationInputWidget, or it
        // throws ClassCastException.
        inputWidget = (TwoFactorAuthenticationInputWidget) twoFactorCodeView;
    }

    private View buildTwoCodeInputView(Context context) {
        // The choice is made once per instance; turning accessibility on or off later does not
        // swap the widget.
        if (AccessibilityHelper.isEnabled(context)) {
            return new AccessibleTwoFactorAuthenticationInputWidget(context);
        } else {
            return new DefaultTwoFactorAuthenticationInputWidget(context);
        }
    }
}
