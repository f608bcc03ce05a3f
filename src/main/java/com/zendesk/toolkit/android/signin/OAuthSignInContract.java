/*
 * Declares the two sides of the sign-in screen: the view, implemented by OAuthSignInActivity,
 * which shows UI and ends, and the presenter, which picks the route and reports outcomes.
 */
package com.zendesk.toolkit.android.signin;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

interface OAuthSignInContract {

    /**
     * Mode values carried in the launch intent. INVALID is the default when the extra is missing
     * and makes init cancel. PLAY_SERVICES asks for a client id, and the rest open the URL.
     */
    int AUTHENTICATION_MODE_INVALID = -1;
    int AUTHENTICATION_MODE_GOOGLE_WEBVIEW = 100;
    int AUTHENTICATION_MODE_GOOGLE_PLAY_SERVICES = 101;
    int AUTHENTICATION_MODE_OFFICE_365 = 200;
    int AUTHENTICATION_MODE_SSO_PROVIDER = 300;

    interface OAuthSignInView {

        void end();

        void showCredentialsDialog(String host, String realm, OAuthWebViewClientListener.CredentialsHandler credentialsHandler);

        void showGoogleSignInUsingPlayServices(String serverClientId);

        void showSignInForUrl(String url);

    }

    interface Presenter {

        void init();

        void onCanceled();

        void onCredentialsRequired(String host, String realm, OAuthWebViewClientListener.CredentialsHandler credentialsHandler);

        void onGoogleSignInResult(GoogleSignInResult googleSignInResult);

        void onOnAuthResult(String resultUrl);

        void provideCredentials(String username, String password, OAuthWebViewClientListener.CredentialsHandler credentialsHandler);
    }
}
