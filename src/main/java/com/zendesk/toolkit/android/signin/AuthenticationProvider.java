/*
 * Plain constants without serialized names, kept apart from the wire-level LoginType.
 */
package com.zendesk.toolkit.android.signin;

/**
 * How an account's agents sign in.
 */
public enum AuthenticationProvider {
    ZENDESK,
    GOOGLE,
    OFFICE_365,
    SSO_PROVIDER
}
