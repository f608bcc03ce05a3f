/*
 * Builds the sign-in objects from the host Application, its AppConfiguration and the
 * SignInSettings. The constructor reads the app version once and combines it with the configured
 * name to form the user agent. Most provide methods build a new object on each call, while the
 * settings-backed ones return what SignInSettings holds. The OAuth result notifier is one static
 * instance shared by every provider, so the OAuthProvider it builds and any other caller of
 * provideOAuthResultNotifier see the same notifier. provideZendeskApi takes the
 * AuthenticationHandler from its caller, so a handler from provideAuthenticationHandler can be
 * passed in.
 */
package com.zendesk.toolkit.android.signin;

import android.app.Application;
import android.content.Context;

import com.zendesk.api2.rx.AuthenticationHandler;
import com.zendesk.toolkit.android.values.ApplicationInformation;
import com.zendesk.toolkit.android.values.HttpHeaderFieldsFactory;

class ZendeskAuthMainDependencyProvider implements MainDependencyProvider {

    /**
     * Static, so it is shared across every provider instance and outlives any single one;
     * provideOAuthProvider wires this same object into each OAuthProvider it creates.
     */
    private static OAuthResultNotifier oAuthResultNotifierInstance = new OAuthResultNotifier();
    private final AppConfiguration appConfiguration;
    private final Application application;
    private final String hostApplicationVersion;
    private final SignInSettings signInSettings;
    private final String userAgent;

    ZendeskAuthMainDependencyProvider(Application application, AppConfiguration appConfiguration, SignInSettings signInSettings) {
        this.application = application;
        this.appConfiguration = appConfiguration;
        // The version is read once here and reused for the user agent and for every
        // ZendeskApiProvider built later.
        this.hostApplicationVersion = ApplicationInformation.getVersionName(application);
        // The user agent must be computed after hostApplicationVersion is assigned, since it reads
        // that field's value.
        this.userAgent = HttpHeaderFieldsFactory.provideUserAgent(appConfiguration.getName(), hostApplicationVersion);
        this.signInSettings = signInSettings;
    }

    @Override
    public AppConfiguration appConfiguration() {
        return appConfiguration;
    }

    @Override
    public AccountSettingsScreen provideAccountSettingsScreen() {
        return new AccountSettingsScreen(application.getApplicationContext());
    }

    @Override
    public AuthenticationHandler provideAuthenticationHandler() {
        // A new handler is created on each call; it wraps the ZendeskAuth singleton, so
        // ZendeskAuth must already be set up when this runs.
        return new ApiClientAuthenticationHandler(ZendeskAuth.getInstance());
    }

    @Override
    public AuthenticationListenerManager provideAuthenticationListenerManager() {
        // Each call builds a fresh lifecycle notifier and manager; they share no state with
        // earlier calls.
        ApplicationLifecycleNotifier applicationLifecycleNotifier = new ApplicationLifecycleNotifier(application);
        return new AuthenticationListenerManager(applicationLifecycleNotifier);
    }

    @Override
    public ZendeskAccountStore provideAuthenticationStore() {
        return new PreferencesAccountStore(application.getApplicationContext());
    }

    @Override
    public String provideClientId() {
        return appConfiguration.getClientId();
    }

    @Override
    public String provideDeviceId() {
        return DeviceInformation.getDeviceId(application.getApplicationContext());
    }

    @Override
    public String provideDeviceName() {
        return DeviceInformation.getDeviceName();
    }

    @Override
    public ErrorLogger provideErrorLogger() {
        return signInSettings.getErrorLogger();
    }

    @Override
    public GoogleServerClientIdProvider provideGoogleServerClientIdProvider() {
        return signInSettings.getGoogleServerClientIdProvider();
    }

    @Override
    public OAuthProvider provideOAuthProvider() {
        // Gets the notifier through provideOAuthResultNotifier, so every OAuthProvider reports to
        // the single static notifier.
        return new OAuthProvider(application.getApplicationContext(), appConfiguration, provideOAuthResultNotifier());
    }

    @Override
    public OAuthResultNotifier provideOAuthResultNotifier() {
        return oAuthResultNotifierInstance;
    }

    @Override
    public SignupListener provideSignupListener() {
        return signInSettings.getSignupListener();
    }

    @Override
    public SignupPayloadFactory provideSignupPayloadFactory() {
        return new SignupPayloadFactory(appConfiguration);
    }

    @Override
    public String provideUserAgent() {
        return userAgent;
    }

    @Override
    public ZendeskApi provideZendeskApi(AuthenticationHandler authHandler) {
        Context context = application.getApplicationContext();
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);
        ZendeskApiProvider zendeskApiProvider = new ZendeskApiProvider(authHandler, appConfiguration, hostApplicationVersion);
        return new ZendeskApiClient(context, authHandler, connectivityChecker, zendeskApiProvider, userAgent);
    }
}
