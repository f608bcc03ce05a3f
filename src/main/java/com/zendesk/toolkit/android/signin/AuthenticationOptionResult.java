/*
 * Pairs a result type with the sign-in option that was found; the mapper leaves the option null
 * for every non-success type.
 */
package com.zendesk.toolkit.android.signin;

public class AuthenticationOptionResult {
    private final AuthenticationOption authenticationOption;
    private final AuthenticationOptionResultType resultType;

    AuthenticationOptionResult(AuthenticationOptionResultType resultType, AuthenticationOption authenticationOption) {
        this.resultType = resultType;
        this.authenticationOption = authenticationOption;
    }

    /**
     * Shortcut for a rejected subdomain, carrying no option.
     */
    static AuthenticationOptionResult buildForInvalidSubdomain() {
        return new AuthenticationOptionResult(AuthenticationOptionResultType.INVALID_SUBDOMAIN, null);
    }

    public AuthenticationOption getAuthenticationOption() {
        return authenticationOption;
    }

    public AuthenticationOptionResultType getResultType() {
        return resultType;
    }
}
