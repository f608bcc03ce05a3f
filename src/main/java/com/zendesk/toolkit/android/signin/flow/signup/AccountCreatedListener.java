/*
 * Callback for the host of sign-up, fired once the new account has been created.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

/**
 * The host of the personal information step: told once the new account exists.
 */
public interface AccountCreatedListener {

    void onAccountCreated();
}
