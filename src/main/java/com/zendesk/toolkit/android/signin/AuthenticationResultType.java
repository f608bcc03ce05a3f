/*
 * TWO_FACTOR_AUTHENTICATION asks for a further step rather than ending the attempt; the other
 * non-success values name why sign-in stopped, with ERROR as the catch-all.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Outcome of a sign-in attempt, as returned to the caller of the flow.
 */
public enum AuthenticationResultType {
    SUCCESS,
    ERROR,
    BAD_REQUEST_ERROR,
    WRONG_CREDENTIALS,
    INVALID_ROLE,
    TWO_FACTOR_AUTHENTICATION,
    /**
     * The account has none of the products the application needs.
     */
    ERROR_NO_REQUIRED_PRODUCT
}
