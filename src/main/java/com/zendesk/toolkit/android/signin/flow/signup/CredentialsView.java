/*
 * Contract the credentials screen fulfils for CredentialsPresenter: text streams for both fields
 * go in, and error and Next-button updates come out.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import rx.Observable;

public interface CredentialsView {

    Observable<CharSequence> emailChanges();

    Observable<CharSequence> passwordChanges();

    void showInvalidEmail();

    void showInvalidPassword();

    void hideInvalidEmail();

    void hideInvalidPassword();

    void setNextEnabled(boolean enabled);
}
