/*
 * Immutable, serializable outcome of a sign-in attempt; the private constructor leaves creation to
 * three static factories, which decide which optional fields are filled.
 */
package com.zendesk.toolkit.android.signin;

import java.io.Serializable;

public final class AuthenticationResult implements Serializable {
    private final AuthenticationResultType resultType;

    private final TwoFactorAuthenticationChannel twoFactorAuthenticationChannel;
    private final String twoFactorAuthenticationId;
    private final String errorMessage;

    /**
     * Fields not relevant to the result type stay null, so callers check getResultType before
     * reading the others.
     */
    private AuthenticationResult(AuthenticationResultType resultType, TwoFactorAuthenticationChannel twoFactorAuthenticationChannel, String twoFactorAuthenticationId, String errorMessage){
        this.resultType = resultType;
        this.twoFactorAuthenticationChannel = twoFactorAuthenticationChannel;
        this.twoFactorAuthenticationId = twoFactorAuthenticationId;
        this.errorMessage = errorMessage;
    }

    static AuthenticationResult build(AuthenticationResultType resultType) {
        return new AuthenticationResult(resultType, null, null, null);
    }

    /**
     * Used for failures that carry a server message, such as BAD_REQUEST_ERROR; the message may
     * itself be null.
     */
    static AuthenticationResult build(AuthenticationResultType resultType, String errorMessage) {
        return new AuthenticationResult(resultType, null, null, errorMessage);
    }

    /**
     * Fills only the channel and id, leaving the error message null; the mapper passes the id
     * taken from the User-Id response header.
     */
    static AuthenticationResult buildForTwoFactorAuthentication(AuthenticationResultType resultType, TwoFactorAuthenticationChannel twoFactorAuthenticationChannel, String twoFactorAuthenticationId) {
        return new AuthenticationResult(resultType, twoFactorAuthenticationChannel, twoFactorAuthenticationId, null);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public AuthenticationResultType getResultType() {
        return resultType;
    }

    public TwoFactorAuthenticationChannel getTwoFactorAuthenticationChannel() {
        return twoFactorAuthenticationChannel;
    }

    public String getTwoFactorAuthenticationId() {
        return twoFactorAuthenticationId;
    }
}
