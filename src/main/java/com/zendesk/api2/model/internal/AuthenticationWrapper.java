/*
 * Both getters return null for a key missing from the body, so callers must test the
 * authentication for null before using it.
 */
package com.zendesk.api2.model.internal;

import com.zendesk.api2.model.authentication.Authentication;

/**
 * Body of the sign-in responses: the authentication, or, when a second factor is needed, the
 * channel ("app", "sms", "email") the code was sent through.
 */
public class AuthenticationWrapper {
    private Authentication authentication;
    private String authenticationChannel;

    public Authentication getAuthentication() {
        return authentication;
    }

    public String getAuthenticationChannel() {
        return authenticationChannel;
    }
}
