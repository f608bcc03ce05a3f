/*
 * Interface pair for the account lookup screen: the view supplies input and shows loading, errors
 * and the privacy policy.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AuthenticationOptionResultType;

/**
 * The account lookup screen and its presenter.
 */
interface SubdomainLookupContract {

    interface LookupView {
        String getInputSubdomain();

        void showLoading(boolean show);

        void showLookUpErrorMessage(AuthenticationOptionResultType type);

        void showPrivacyPolicy();
    }

    interface LookupPresenter {
        void onPrivacyPolicyButtonClicked();

        void onSubdomainLookup();
    }
}
