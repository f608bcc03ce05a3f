/*
 * Builds the authentication provider that LogoutManager uses for an account's logout call. Each
 * call makes a new ZendeskClient whose base URL is taken from the subdomain.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.ZendeskClient;
import com.zendesk.api2.provider.AuthenticationProvider;
import com.zendesk.api2.provider.impl.DefaultAuthenticationProvider;
import com.zendesk.api2.util.SubdomainUtil;

/**
 * Builds what {@link LogoutManager} needs.
 */
final class LogoutManagerDependencyProvider {
    private LogoutManagerDependencyProvider() {
    }

    /**
     * An authentication provider talking to the account's host. The token is not installed as the
     * process-wide credential: the logout request carries it itself.
     *
     * @throws IllegalArgumentException when the subdomain is not a valid host
     */
    static AuthenticationProvider provideAuthenticationProvider(String subdomain, String accessToken) {
        return new DefaultAuthenticationProvider(new ZendeskClient.Builder()
                .setBaseUrl(SubdomainUtil.cleanupSubdomainString(subdomain))
                .build()
                .getAdapter());
    }
}
