/*
 * Contract through which the host app supplies every collaborator of the sign-in library. It
 * covers configuration, identity strings (client, device, user agent), the account store,
 * listeners, OAuth plumbing, sign-up pieces and the API client.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.rx.AuthenticationHandler;

/**
 * The collaborators of the sign-in library, built from the host application and its settings.
 */
public interface MainDependencyProvider {
    AppConfiguration appConfiguration();

    AccountSettingsScreen provideAccountSettingsScreen();

    AuthenticationHandler provideAuthenticationHandler();

    AuthenticationListenerManager provideAuthenticationListenerManager();

    ZendeskAccountStore provideAuthenticationStore();

    String provideClientId();

    String provideDeviceId();

    String provideDeviceName();

    /**
     * The host app's error logger, or null when it gave none.
     */
    ErrorLogger provideErrorLogger();

    GoogleServerClientIdProvider provideGoogleServerClientIdProvider();

    OAuthProvider provideOAuthProvider();

    OAuthResultNotifier provideOAuthResultNotifier();

    SignupListener provideSignupListener();

    SignupPayloadFactory provideSignupPayloadFactory();

    String provideUserAgent();

    /**
     * Builds the API client around the handler it is given, such as the one from
     * provideAuthenticationHandler, rather than taking a handler of its own.
     */
    ZendeskApi provideZendeskApi(AuthenticationHandler authHandler);
}
