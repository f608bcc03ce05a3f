/*
 * Contract for the views that TwoFactorAuthenticationCodeInputField builds and forwards each of
 * its calls to.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.widget.TextView;

import rx.Observable;

interface TwoFactorAuthenticationInputWidget {

    Observable<Boolean> getCodeCompleteObservable();

    String getInputCode();

    void setOnEditorActionListenerForInput(TextView.OnEditorActionListener listener);

    void clear();

    void focus();
}
