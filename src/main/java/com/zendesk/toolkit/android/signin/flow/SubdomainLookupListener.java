/*
 * Callback with the found subdomain and the sign-in option that sets the next step.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AuthenticationOption;

/**
 * Told when the account was found, with the way its agents sign in.
 */
interface SubdomainLookupListener {
    void onLookupSuccess(String subdomain, AuthenticationOption option);
}
