/*
 * Callbacks from the OAuth web view: one for the redirect to the app's scheme and one for HTTP
 * authentication challenges.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Events of the OAuth web view: the redirect back to the app, and HTTP authentication challenges.
 */
interface OAuthWebViewClientListener {

    /**
     * Answers one HTTP authentication challenge.
     */
    interface CredentialsHandler {
        void send(String username, String password);
    }

    void onUrlWithZendeskScheme(String url);

    void onCredentialsRequired(String host, String realm, CredentialsHandler credentialsHandler);
}
