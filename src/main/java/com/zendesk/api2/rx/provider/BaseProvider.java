/*
 * Gives subclasses the token from the handler registered in AuthenticationManager.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.rx.AuthenticationManager;

public class BaseProvider {

    /**
     * Requires AuthenticationManager.init first; if no handler is set, this call throws a
     * NullPointerException.
     */
    protected String getAuthenticationToken() {
        return AuthenticationManager.INSTANCE.getAuthenticationHandler().fetchAuthenticationToken();
    }
}
