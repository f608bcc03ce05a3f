package com.zendesk.toolkit.android.signin.flow;

import android.os.Bundle;

import com.zendesk.toolkit.android.signin.AuthenticationOption;
import com.zendesk.toolkit.android.signin.AuthenticationProvider;
import com.zendesk.toolkit.android.signin.AuthenticationResult;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.util.StringUtils;

final class FragmentRouter {

    private FragmentRouter() {
    }

    /**
     * Returns the entry point fragment of the flow that corresponds to the
     * selected authentication option's auth provider, or null if the subdomain
     * is empty or no option is given.
     *
     * @param subdomain            The subdomain of the Zendesk Account
     * @param authenticationOption The selected option
     */
    static BaseFragment getAuthenticationFlowEntryPoint(String subdomain, AuthenticationOption authenticationOption) {
        if (StringUtils.isEmpty(subdomain) || authenticationOption == null) {
            return null;
        }

        if (authenticationOption.getAuthenticationProvider() == AuthenticationProvider.ZENDESK) {
            return ZendeskCredentialsFragment.newInstance(subdomain);
        } else {
            return OAuthRedirectFragment.newInstance(subdomain, authenticationOption);
        }
    }

    static BaseFragment getLookupEntryPoint(Bundle extraData) {
        return SubdomainLookupFragment.newInstance(extraData);
    }

    /**
     * A null result means a credentials step is still due; a two-factor result leads to the code
     * screen; any other result ends the flow with null.
     */
    static BaseFragment getNextAuthenticationFragment(String subdomain, AuthenticationResult authenticationResult) {
        if (authenticationResult == null) {
            return ZendeskCredentialsFragment.newInstance(subdomain);
        } else if (authenticationResult.getResultType() == AuthenticationResultType.TWO_FACTOR_AUTHENTICATION) {
            return TwoFactorAuthenticationFragment.newInstance(subdomain, authenticationResult);
        }
        return null;
    }
}
