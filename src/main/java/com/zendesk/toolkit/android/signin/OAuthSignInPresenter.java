/*
 * Decides how a sign-in proceeds and reports how it ends. init picks native Google sign-in or a
 * URL-based sign-in from the mode. Each later callback either forwards a credentials challenge or
 * ends in one of three reports to OAuthResultNotifier: a mapped URL result, a Google result, or a
 * cancel. Each report is followed by oAuthSignInView.end(). Credentials challenges pass to the
 * view, and typed credentials go back to the web view's handler.
 */
package com.zendesk.toolkit.android.signin;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

class OAuthSignInPresenter implements OAuthSignInContract.Presenter {

    private static final String TAG = "OAuthSignInPresenter";

    private final OAuthSignInContract.OAuthSignInView oAuthSignInView;
    private final OAuthResultNotifier oAuthResultNotifier;
    private final int authenticationMode;
    private final String authenticationUrl;
    private final GoogleServerClientIdProvider googleServerClientIdProvider;
    private final ErrorLogger errorLogger;
    private final String subdomain;

    OAuthSignInPresenter(OAuthSignInContract.OAuthSignInView oAuthSignInView, OAuthResultNotifier oAuthResultNotifier, int authenticationMode, String authenticationUrl, GoogleServerClientIdProvider googleServerClientIdProvider, String subdomain, ErrorLogger errorLogger) {
        this.oAuthSignInView = oAuthSignInView;
        this.oAuthResultNotifier = oAuthResultNotifier;
        this.authenticationMode = authenticationMode;
        this.authenticationUrl = authenticationUrl;
        this.googleServerClientIdProvider = googleServerClientIdProvider;
        // A null logger becomes the no-op logger, so logMessage calls need no null check.
        this.errorLogger = errorLogger != null ? errorLogger : DummyErrorLogger.INSTANCE;
        this.subdomain = subdomain;
    }

    /**
     * Shared by every failure path: invalid mode, missing URL, cancelled Google sign-in and
     * rejected credentials. The cancel is notified before the view ends.
     */
    private void cancelAuthentication() {
        Logger.d(TAG, "Cancel authentication");
        oAuthResultNotifier.notifyAuthenticationCanceled();
        oAuthSignInView.end();
    }

    private void notifyAuthenticationResultAndFinish(OAuthResult result) {
        oAuthResultNotifier.notifyAuthentication(result);
        oAuthSignInView.end();
    }

    @Override
    public void init() {
        if (authenticationMode == OAuthSignInContract.AUTHENTICATION_MODE_INVALID) {
            errorLogger.logMessage(TAG, "init - Invalid authentication mode");
            Logger.d(TAG, "Invalid authentication mode");
            cancelAuthentication();
        } else if (authenticationMode == OAuthSignInContract.AUTHENTICATION_MODE_GOOGLE_PLAY_SERVICES) {
            errorLogger.logMessage(TAG, "init - Google Play Services");
            oAuthSignInView.showGoogleSignInUsingPlayServices(googleServerClientIdProvider.get(subdomain));
        } else {
            if (StringUtils.isEmpty(authenticationUrl)) {
                errorLogger.logMessage(TAG, "init - Missing auth URL");
                Logger.d(TAG, "Authentication URL is not available");
                cancelAuthentication();
            } else {
                errorLogger.logMessage(TAG, "init");
                Logger.d(TAG, "Authentication URL is available");
                oAuthSignInView.showSignInForUrl(authenticationUrl);
            }
        }
    }

    @Override
    public void onCanceled() {
        cancelAuthentication();
    }

    @Override
    public void onCredentialsRequired(String host, String realm, OAuthWebViewClientListener.CredentialsHandler credentialsHandler) {
        oAuthSignInView.showCredentialsDialog(host, realm, credentialsHandler);
    }

    @Override
    public void onGoogleSignInResult(GoogleSignInResult googleSignInResult) {
        // The activity already filters cancels, but a cancelled status reaching here still reports
        // a cancel rather than a result.
        if (googleSignInResult.getStatus().isCanceled()) {
            Logger.d(TAG, "OnActivityResult: Result canceled");
            cancelAuthentication();
        } else {
            Logger.d(TAG, "OnActivityResult: Received GoogleSignInResult");
            oAuthResultNotifier.notifyGoogleSignInResult(googleSignInResult);
            oAuthSignInView.end();
        }
    }

    @Override
    public void onOnAuthResult(String resultUrl) {
        notifyAuthenticationResultAndFinish(OAuthResultMapper.mapFromResultUrl(resultUrl));
    }

    @Override
    public void provideCredentials(String username, String password, OAuthWebViewClientListener.CredentialsHandler credentialsHandler) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password) || credentialsHandler == null) {
            cancelAuthentication();
        } else {
            credentialsHandler.send(username, password);
        }
    }
}
