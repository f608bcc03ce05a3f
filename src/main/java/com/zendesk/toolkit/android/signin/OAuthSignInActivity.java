/*
 * Runs one OAuth sign-in. Static start methods pack the URL, host configuration, mode and
 * subdomain into an intent, and onCreate rebuilds a presenter from those extras and lets it choose
 * the route. The activity acts as the presenter's view: it launches Google Play Services sign-in
 * for a result, opens the URL in a custom tab, or falls back to an embedded OAuthWebView whose
 * client reports result URLs and HTTP auth challenges back here. Each outcome goes to the
 * presenter, which notifies it and calls end(). A launch without the step extra is treated as the
 * returning response, and its data URI is forwarded.
 */
package com.zendesk.toolkit.android.signin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zendesk.logger.Logger;

/**
 * Activity to manage the OAuth flow using the available native API.
 * If the native API is not available, it uses a WebView.
 */
public class OAuthSignInActivity extends NetworkAwareActivity implements DialogInterface.OnClickListener, OAuthWebViewClientListener, OAuthSignInContract.OAuthSignInView {

    private static final String TAG = "OAuthSignInActivity";

    /**
     * Intent extra keys read back in onCreate and buildPresenter. The step extra separates a
     * launch started by the start methods from one carrying a result.
     */
    private static final String EXTRA_AUTHENTICATION_URL = "authenticationUrl";
    private static final String EXTRA_HOST_APPLICATION = "hostApplication";
    private static final String EXTRA_AUTHENTICATION_MODE = "authenticationMode";
    private static final String EXTRA_AUTHENTICATION_STEP = "authenticationStep";
    private static final String EXTRA_SUBDOMAIN = "subdomain";
    /**
     * Bundle key written only when a web view exists, so a recreated activity knows to rebuild it.
     */
    private static final String STATE_WEB_VIEW_SHOWN = "webViewShown";

    /**
     * The start methods always set REQUEST. RESPONSE is the default when the extra is absent.
     */
    private static final int AUTHENTICATION_STEP_REQUEST = 100;
    private static final int AUTHENTICATION_STEP_RESPONSE = 200;

    /**
     * Request code passed to startSignInForResult and matched in onActivityResult. Any other code
     * is treated as a cancel.
     */
    private static final int REQUEST_CODE_PLAY_SERVICES_SIGN_IN = 9001;

    /**
     * Null until showWebView runs. Back handling and state saving test it to tell the web view
     * route from the others.
     */
    private OAuthWebView webView;
    /**
     * Handler from the latest credentials dialog, read by both dialog buttons. It is replaced each
     * time a dialog is shown.
     */
    private OAuthWebViewClientListener.CredentialsHandler credentialsHandler;
    /**
     * Inflated dialog layout, read on OK to get the typed username and password.
     */
    private View userNamePasswordView;

    /* Dependencies */
    private MainDependencyProvider dependencyProvider;
    private ErrorLogger errorLogger;
    private AppConfiguration appConfiguration;
    private OAuthSignInContract.Presenter presenter;

    /**
     * The step is fixed to the request value, so onCreate runs presenter.init instead of treating
     * the launch as a result.
     */
    private static Intent buildAuthenticationIntent(Context context, String authenticationUrl, AppConfiguration appConfiguration, int authenticationMode, String subdomain) {
        Intent configurationIntent = new Intent(context, OAuthSignInActivity.class);
        configurationIntent.putExtra(EXTRA_AUTHENTICATION_URL, authenticationUrl);
        configurationIntent.putExtra(EXTRA_HOST_APPLICATION, appConfiguration);
        configurationIntent.putExtra(EXTRA_AUTHENTICATION_MODE, authenticationMode);
        configurationIntent.putExtra(EXTRA_AUTHENTICATION_STEP, AUTHENTICATION_STEP_REQUEST);
        configurationIntent.putExtra(EXTRA_SUBDOMAIN, subdomain);
        return configurationIntent;
    }

    /**
     * A missing mode becomes AUTHENTICATION_MODE_INVALID, which makes init cancel. errorLogger
     * must already be set, so onCreate calls this only after resolving it.
     */
    private OAuthSignInPresenter buildPresenter(MainDependencyProvider dependencyProvider) {
        OAuthResultNotifier notifier = dependencyProvider.provideOAuthResultNotifier();
        GoogleServerClientIdProvider googleServerClientIdProvider = dependencyProvider.provideGoogleServerClientIdProvider();
        Intent intent = getIntent();
        int mode = intent.getIntExtra(EXTRA_AUTHENTICATION_MODE, OAuthSignInContract.AUTHENTICATION_MODE_INVALID);
        String url = intent.getStringExtra(EXTRA_AUTHENTICATION_URL);
        String subdomain = intent.getStringExtra(EXTRA_SUBDOMAIN);
        return new OAuthSignInPresenter(this, notifier, mode, url, googleServerClientIdProvider, subdomain, errorLogger);
    }

    /**
     * Hides the title and blocks screenshots. requestFeature has to run before setContentView,
     * which is why showWebView calls this first.
     */
    private void configureWindow() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Passing nulls makes provideCredentials fail its empty check and cancel the whole sign-in.
     */
    private void onCredentialsDialogNegativeClick() {
        presenter.provideCredentials(null, null, credentialsHandler);
    }

    /**
     * Sends whatever was typed. An empty field also cancels the sign-in in the presenter rather
     * than asking again.
     */
    private void onCredentialsDialogPositiveClick() {
        EditText usernameEditText = userNamePasswordView.findViewById(R.id.dialog_credentials_username);
        EditText passwordEditText = userNamePasswordView.findViewById(R.id.dialog_credentials_password);
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        presenter.provideCredentials(username, password, credentialsHandler);
    }

    private void openOnWebView(String authenticationUrl) {
        showWebView();
        // Clearing cookies first means a session stored by an earlier web sign-in is not reused.
        CookieManager.getInstance().removeAllCookie();
        webView.loadUrl(authenticationUrl);
    }

    /**
     * Creates the web view and makes it the whole content. It is also used on recreation, where
     * onRestoreInstanceState then restores the page history.
     */
    private void showWebView() {
        configureWindow();
        webView = new OAuthWebView(this, appConfiguration);
        webView.setUserAgent(dependencyProvider.provideUserAgent());
        // Registers this activity for result URLs and HTTP auth challenges from the web view
        // client.
        webView.setWebViewClientListener(OAuthSignInActivity.this);
        setContentView(webView);
    }

    /**
     * With a null data URI, nothing is forwarded and the presenter is not called.
     */
    private void propagateAuthenticationResult(Uri resultUri) {
        if (resultUri == null) {
            return;
        }

        presenter.onOnAuthResult(resultUri.toString());
    }

    private static void startAuthentication(Context context, String authenticationUrl, AppConfiguration appConfiguration, int authenticationMode, String subdomain) {
        Intent intent = buildAuthenticationIntent(context, authenticationUrl, appConfiguration, authenticationMode, subdomain);
        // NEW_TASK lets callers start this from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Chooses the Google route at launch time: native Play Services sign-in when it is available,
     * otherwise the same URL in a custom tab or web view.
     */
    static void startGoogleSignIn(Context context, String authenticationUrl, AppConfiguration appConfiguration, String subdomain) {
        int authenticationMode;
        if (GooglePlayServicesManager.isPlayServicesAvailable(context)) {
            Logger.d(TAG, "Google Play Services is available");
            authenticationMode = OAuthSignInContract.AUTHENTICATION_MODE_GOOGLE_PLAY_SERVICES;
        } else {
            Logger.d(TAG, "Google Play Services is not available");
            authenticationMode = OAuthSignInContract.AUTHENTICATION_MODE_GOOGLE_WEBVIEW;
        }
        startAuthentication(context, authenticationUrl, appConfiguration, authenticationMode, subdomain);
    }

    /**
     * These two differ only in the mode constant. The presenter handles both like the Google web
     * view mode and opens the URL.
     */
    static void startOffice365SignIn(Context context, String authenticationUrl, AppConfiguration appConfiguration, String subdomain) {
        startAuthentication(context, authenticationUrl, appConfiguration, OAuthSignInContract.AUTHENTICATION_MODE_OFFICE_365, subdomain);
    }

    static void startSsoSignIn(Context context, String authenticationUrl, AppConfiguration appConfiguration, String subdomain) {
        startAuthentication(context, authenticationUrl, appConfiguration, OAuthSignInContract.AUTHENTICATION_MODE_SSO_PROVIDER, subdomain);
    }

    /**
     * Called by the presenter after every outcome, whether success or cancel.
     */
    @Override
    public void end() {
        OAuthSignInActivity.this.finish();
    }

    @Override
    protected ViewGroup getContainerView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Only a Play Services sign-in result with data is parsed. Any other request code, or null
     * data, counts as a cancel. A parsed result is checked for cancellation here and again in the
     * presenter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PLAY_SERVICES_SIGN_IN && data != null) {
            GoogleSignInResult result = GooglePlayServicesManager.parseGoogleSignInResult(data);
            if (GooglePlayServicesManager.isAuthenticationCancelled(result)) {
                Logger.d(TAG, "OnActivityResult: Canceled authentication");
                presenter.onCanceled();
            } else {
                presenter.onGoogleSignInResult(result);
            }
        } else {
            Logger.d(TAG, "OnActivityResult: Unexpected result code");
            presenter.onCanceled();
        }
    }

    /**
     * Back first steps through the web view's history. It leaves the activity only when there is
     * no history or no web view was shown.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only positive and negative buttons are set on the dialog, so other values are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onCredentialsDialogPositiveClick();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onCredentialsDialogNegativeClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set here for every route, not just the web view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        // On a launch without this extra the field stays null, which the response path does not
        // use.
        appConfiguration = (DefaultApplication) intent.getSerializableExtra(EXTRA_HOST_APPLICATION);
        dependencyProvider = ZendeskAuth.getInstance().getMainDependencyProvider();
        errorLogger = dependencyProvider.provideErrorLogger();
        // Falls back to the no-op logger, so later logMessage calls need no null checks.
        if (errorLogger == null) {
            errorLogger = DummyErrorLogger.INSTANCE;
        }
        presenter = buildPresenter(dependencyProvider);
        // A missing step defaults to RESPONSE, so only intents built by buildAuthenticationIntent
        // reach init.
        int authenticationStep = intent.getIntExtra(EXTRA_AUTHENTICATION_STEP, AUTHENTICATION_STEP_RESPONSE);
        if (authenticationStep == AUTHENTICATION_STEP_RESPONSE) {
            propagateAuthenticationResult(intent.getData());
        } else if (savedInstanceState == null) {
            presenter.init();
        } else if (savedInstanceState.getBoolean(STATE_WEB_VIEW_SHOWN)) {
            showWebView();
        }
    }

    /**
     * Routed through the presenter, which asks this activity to show the credentials dialog.
     */
    @Override
    public void onCredentialsRequired(String host, String realm, OAuthWebViewClientListener.CredentialsHandler credentialsHandler) {
        presenter.onCredentialsRequired(host, realm, credentialsHandler);
    }

    /**
     * Runs after onCreate, so a web view rebuilt there can reload its saved history.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
            outState.putBoolean(STATE_WEB_VIEW_SHOWN, true);
        }
    }

    /**
     * The presenter maps and notifies this URL, then ends this activity.
     */
    @Override
    public void onUrlWithZendeskScheme(String url) {
        presenter.onOnAuthResult(url);
    }

    /**
     * Keeps the handler and the inflated view in fields because the shared onClick reads them
     * later. The message shows the host that sent the challenge.
     */
    @SuppressLint("InflateParams")
    @Override
    public void showCredentialsDialog(String host, String realm, OAuthWebViewClientListener.CredentialsHandler credentialsHandler) {
        Logger.d(TAG, "Authentication challenge received for host: " + host + " realm: " + realm);
        this.credentialsHandler = credentialsHandler;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OAuthSignInActivity.this);
        LayoutInflater inflater = LayoutInflater.from(OAuthSignInActivity.this);
        userNamePasswordView = inflater.inflate(R.layout.toolkit_android_signin_dialog_credentials, null);
        alertDialog.setView(userNamePasswordView);
        alertDialog.setTitle(R.string.toolkit_android_signin_action_sign_in);
        alertDialog.setMessage(host);
        alertDialog.setPositiveButton(android.R.string.ok, this);
        alertDialog.setNegativeButton(android.R.string.cancel, this);
        alertDialog.create().show();
    }

    /**
     * The answer arrives in onActivityResult under REQUEST_CODE_PLAY_SERVICES_SIGN_IN.
     */
    @Override
    public void showGoogleSignInUsingPlayServices(String webClientId) {
        Logger.d(TAG, "Sign in using Google Play Services");
        GooglePlayServicesManager manager = new GooglePlayServicesManager(this, webClientId);
        manager.startSignInForResult(REQUEST_CODE_PLAY_SERVICES_SIGN_IN);
    }

    /**
     * Prefers a custom tab. If open returns true, this activity finishes at once and does not
     * receive the result itself. Otherwise the URL is loaded in the embedded web view.
     */
    @Override
    public void showSignInForUrl(String authenticationUrl) {
        errorLogger.logMessage(TAG, "Sign in using URL");
        Logger.d(TAG, "Sign in using webview URL: " + authenticationUrl);
        ChromeCustomTabsManager manager = new ChromeCustomTabsManager(this, errorLogger);
        if (manager.open(authenticationUrl)) {
            errorLogger.logMessage(TAG, "Opening auth URL using Chrome Tab");
            Logger.d(TAG, "Using Chrome Tabs");
            finish();
        } else {
            errorLogger.logMessage(TAG, "Opening auth URL using Webview");
            Logger.d(TAG, "Using Webview");
            openOnWebView(authenticationUrl);
        }
    }
}
