/*
 * Two-factor code input made of a single EditText, capped at the code length taken from resources.
 * getCodeCompleteObservable maps each text change to whether the text is exactly that long, and
 * getInputCode returns the raw text.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendesk.toolkit.android.signin.R;

import rx.Observable;

import com.jakewharton.rxbinding.widget.RxTextView;

class AccessibleTwoFactorAuthenticationInputWidget extends FrameLayout implements TwoFactorAuthenticationInputWidget {

    private int authenticationCodeLength;
    private EditText codeInput;

    private static class AuthenticationCodeLengthChecker implements rx.functions.Func1<CharSequence, Boolean> {

        private final int authenticationCodeLength;

        AuthenticationCodeLengthChecker(int authenticationCodeLength) {
            this.authenticationCodeLength = authenticationCodeLength;
        }

        @Override
        public Boolean call(CharSequence charSequence) {
            // With a code length of 6, "12345" gives false and "123456" gives true, and the length
            // filter keeps the text from growing past the limit.
            return charSequence.length() == authenticationCodeLength;
        }
    }

    AccessibleTwoFactorAuthenticationInputWidget(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Read before the layout is set up so that the filter below can use it.
        this.authenticationCodeLength = getResources().getInteger(R.integer.toolkit_android_signin_2fa_code_length);

        View.inflate(getContext(), R.layout.toolkit_android_signin_widget_accessible_2fa_input, this);

        codeInput = findViewById(R.id.two_factor_code_accessible);
        // setFilters replaces any filters from the layout XML with this single length limit.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(authenticationCodeLength)});
    }

    @Override
    public void clear() {
        codeInput.setText("");
    }

    @Override
    public void focus() {
        requestFocus();
    }

    @Override
    public Observable<Boolean> getCodeCompleteObservable() {
        // RxTextView.textChanges emits the current text on subscription, so a subscriber gets a
        // first value right away, and each call builds a new Observable.
        rx.Observable<CharSequence> textChangeObservable = RxTextView.textChanges(codeInput);
        return textChangeObservable
                .map(new AuthenticationCodeLengthChecker(authenticationCodeLength));
    }

    @Override
    public String getInputCode() {
        return codeInput.getText().toString();
    }

    @Override
    public void setOnEditorActionListenerForInput(TextView.OnEditorActionListener onEditorActionListener) {
        codeInput.setOnEditorActionListener(onEditorActionListener);
    }
}
