/*
 * Outcomes of checking a new account's subdomain, from local input checks to the server's answer.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

/**
 * The state of the typed subdomain of a new account: cleared while typing, empty, malformed,
 * taken or free on the server, or the check failed.
 */
public enum ValidationResult {
    CLEAR_VALIDATION,
    EMPTY,
    INVALID,
    TAKEN,
    AVAILABLE,
    ERROR
}
