/*
 * Immutable holder for a token string, set once at construction.
 */
package com.zendesk.toolkit.android.signin;

class JweToken {
    private final String token;

    JweToken(final String token) {
        this.token = token;
    }

    String getToken() {
        return token;
    }
}
