/*
 * Besides SUCCESS and the catch-all ERROR, each value names one distinct reason a lookup can fail.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Outcome of the account (subdomain) lookup.
 */
public enum AuthenticationOptionResultType {
    SUCCESS,
    ERROR,
    INVALID_SUBDOMAIN,
    SUBDOMAIN_NOT_FOUND,
    ACCESS_FORBIDDEN,
    IP_REJECTED,
    MOBILE_ACCESS_BLOCKED,
    SUPPORT_PRODUCT_INACTIVE
}
