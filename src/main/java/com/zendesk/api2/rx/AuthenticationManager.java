/*
 * Enum singleton holding one process-wide AuthenticationHandler. The field stays null until init
 * runs, and each later init replaces the handler.
 */
package com.zendesk.api2.rx;

public enum AuthenticationManager {
    INSTANCE;
    private AuthenticationHandler authenticationHandler;

    public void init(AuthenticationHandler authentication) {
        this.authenticationHandler = authentication;
    }

    public AuthenticationHandler getAuthenticationHandler() {
        return authenticationHandler;
    }
}
