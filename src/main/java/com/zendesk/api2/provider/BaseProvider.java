/*
 * Gives subclasses the current authentication token, read from the shared AuthenticationManager
 * singleton on each call and not stored in the provider.
 */
package com.zendesk.api2.provider;

import com.zendesk.api2.rx.AuthenticationManager;

public abstract class BaseProvider {

    protected String getAuthenticationToken() {
        return AuthenticationManager.INSTANCE.getAuthenticationHandler().fetchAuthenticationToken();
    }
}
