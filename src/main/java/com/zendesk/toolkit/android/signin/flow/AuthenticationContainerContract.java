/*
 * Interface pair for the container screen that hosts the sign-in fragments and the presenter that
 * picks each next step. The presenter gets completion or cancel events from the lookup and
 * authentication fragments, and drives the view through show, hasFragment and end.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AuthenticationOption;
import com.zendesk.toolkit.android.signin.AuthenticationResult;

/**
 * The screen hosting the sign-in steps and the presenter deciding which step comes next.
 */
interface AuthenticationContainerContract {

    interface ContainerView {
        void end();

        boolean hasFragment();

        void show(BaseFragment fragment);
    }

    interface ContainerPresenter {
        void onAuthenticationFragmentCanceled();

        /**
         * The subdomain comes along with the result so the presenter can continue with the account
         * that was signed in to.
         */
        void onAuthenticationFragmentCompleted(boolean success, String subdomain, AuthenticationResult authenticationResult);

        void onLookupFragmentCompleted(boolean success, String subdomain, AuthenticationOption authenticationOption);
    }
}
