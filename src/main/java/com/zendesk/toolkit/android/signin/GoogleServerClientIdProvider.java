package com.zendesk.toolkit.android.signin;

/**
 * Supplies the Google server client id used for Google sign-in with Play Services.
 */
public interface GoogleServerClientIdProvider {
    /**
     * @param subdomain the account being signed in to
     */
    String get(String subdomain);
}
