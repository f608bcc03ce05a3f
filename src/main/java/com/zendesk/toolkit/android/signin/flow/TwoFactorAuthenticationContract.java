/*
 * Pairs the two-factor presenter, which submits the entered code and has a finish call, with the
 * view it drives: reading and clearing the code, toggling loading, showing errors and choosing the
 * app, SMS or email variant.
 */
package com.zendesk.toolkit.android.signin.flow;

interface TwoFactorAuthenticationContract {

    interface TwoFactorPresenter extends AuthenticationInteraction.Action {

        void finish();

        void submitTwoFactorAuthenticationCode();
    }

    interface TwoFactorView {

        void clearInput();

        String getTwoFactorAuthenticationCode();

        void hideLoading();

        void showErrorMessage();

        void showLoading();

        void showVariantForTwoFactorAuthenticationUsingApp();

        void showVariantForTwoFactorAuthenticationUsingSms();

        void showVariantForTwoStepAuthenticationUsingEmail();
    }
}
