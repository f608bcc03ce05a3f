/*
 * Callback for the host of sign-up that receives the credentials the step accepted.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

/**
 * The host of the sign-up credentials step: it gets the valid email, password and consent.
 */
public interface CredentialsListener {

    void onCredentials(CredentialsResult credentialsResult);
}
