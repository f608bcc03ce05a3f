/*
 * Immutable, serializable description of how an account signs in: its subdomain, provider, login
 * URL and whether plain Zendesk credentials may replace that provider.
 */
package com.zendesk.toolkit.android.signin;

import java.io.Serializable;

public class AuthenticationOption implements Serializable {
    private final String subdomain;
    private final AuthenticationProvider authenticationProvider;
    private final String authenticationUrl;
    private final boolean canBeBypassed;

    /**
     * Package-private, so instances come from the mapper in this package; every field is final and
     * set once here.
     */
    AuthenticationOption(String subdomain, AuthenticationProvider authenticationProvider, String authenticationUrl, boolean canBeBypassed) {
        this.subdomain = subdomain;
        this.authenticationProvider = authenticationProvider;
        this.authenticationUrl = authenticationUrl;
        this.canBeBypassed = canBeBypassed;
    }

    public boolean canBeBypassedByZendeskCredentials() {
        return canBeBypassed;
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public String getAuthenticationUrl() {
        return authenticationUrl;
    }

    public String getSubdomain() {
        return subdomain;
    }
}
