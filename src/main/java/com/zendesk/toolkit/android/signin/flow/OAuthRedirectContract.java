/*
 * Pairs the OAuth sign-in presenter, which starts provider sign-in or hands off to credential
 * sign-in, with the view it drives; the boolean on each variant tells the view whether to add the
 * alternative credentials button.
 */
package com.zendesk.toolkit.android.signin.flow;

class OAuthRedirectContract {

    interface OAuthPresenter extends AuthenticationInteraction.Action {

        void onSignInUsingOAuth();

        void onSignInUsingZendeskCredentials();
    }

    interface OAuthView {

        void showErrorMessage();

        void showGoogleSignInVariant(boolean addAlternativeCredentialsButton);

        void showOffice365SignInVariant(boolean addAlternativeCredentialsButton);

        void showProgressIndicator(boolean show);

        void showSsoProviderVariant(boolean addAlternativeCredentialsButton);
    }
}
