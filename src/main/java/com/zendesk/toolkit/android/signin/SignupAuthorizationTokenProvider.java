/*
 * Chooses the sign-up token for a domain and formats it as a bearer authorization value. Only the
 * exact string in STAGING_ENV selects the staging token; every other domain, including null, gets
 * the default one.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.toolkit.android.values.HttpHeaderFieldsFactory;

public final class SignupAuthorizationTokenProvider {
    private static final String DEFAULT_TOKEN = "YOUR_DEFAULT_SIGNUP_TOKEN";
    private static final String STAGING_TOKEN = "YOUR_STAGING_SIGNUP_TOKEN";
    private static final String STAGING_ENV = "zendesk-staging.com";

    public static final SignupAuthorizationTokenProvider INSTANCE = new SignupAuthorizationTokenProvider();

    private SignupAuthorizationTokenProvider() {
    }

    public static final String getToken(String domain) {
        return INSTANCE.asBearer(INSTANCE.getTokenForDomain(domain));
    }

    private String getTokenForDomain(String domain) {
        // Calling equals on the constant means a null domain does not throw and selects the
        // default token; matching is exact and case-sensitive.
        return STAGING_ENV.equals(domain) ? STAGING_TOKEN : DEFAULT_TOKEN;
    }

    private String asBearer(String token) {
        return HttpHeaderFieldsFactory.provideAuthenticationBearer(token);
    }
}
