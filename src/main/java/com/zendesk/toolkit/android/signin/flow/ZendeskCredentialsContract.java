/*
 * Interface pair for the email and password screen. The presenter is an
 * AuthenticationInteraction.Action, so its host starts it and receives the outcome. The view reads
 * the input and shows loading, typed errors or server messages.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AuthenticationResultType;

/**
 * The email and password screen and its presenter.
 */
interface ZendeskCredentialsContract {

    interface CredentialsView {
        String getInputEmail();

        String getInputPassword();

        void hideLoading();

        void showLoading();

        void showForgotPassword(String subdomain);

        void showLoginErrorMessage(AuthenticationResultType resultType);

        /**
         * Shows the message the server gave.
         */
        void showProvidedErrorMessage(String errorMessage);
    }

    interface CredentialsPresenter extends AuthenticationInteraction.Action {
        void finish();

        void login();

        void onForgotClicked();
    }
}
