/*
 * Starts an OAuth sign-in screen and turns its answer into an Observable. Each public method picks
 * which OAuthSignInActivity entry point to launch, then shares signIn. signIn registers a listener
 * on the shared OAuthResultNotifier, builds the final URL and launches the screen. The listener
 * forwards one result, or just completes on a cancel. It then removes itself, and unsubscribing
 * removes it too. The context, configuration and notifier are held for the provider's lifetime.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.net.Uri;

import com.zendesk.api2.util.SubdomainUtil;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * Runs an OAuth sign-in (Google, Office 365, SSO) in {@link OAuthSignInActivity} and emits what it
 * gives back. A canceled sign-in completes without a result, so the caller stays where it was.
 */
class OAuthProvider {
    /**
     * Query parameter names added to absolute sign-in URLs; for relative URLs OAuthUrlBuilder
     * builds the query instead.
     */
    private static final String DEVICE_NAME = "device[name]";
    private static final String DEVICE_IDENTIFIER = "device[identifier]";
    private static final String CLIENT_ID = "client_id";

    /**
     * Lets the three sign-in kinds share signIn while each starts its own activity variant.
     */
    private interface Launcher {
        void start(Context context, String authenticationUrl, AppConfiguration appConfiguration, String subdomain);
    }

    private final Context context;
    private final AppConfiguration appConfiguration;
    private final OAuthResultNotifier oAuthResultNotifier;

    OAuthProvider(Context context, AppConfiguration appConfiguration, OAuthResultNotifier oAuthResultNotifier) {
        this.context = context;
        this.appConfiguration = appConfiguration;
        this.oAuthResultNotifier = oAuthResultNotifier;
    }

    Observable<OAuthResult> signInWithGoogle(String authenticationUrl, String deviceName, String deviceId, String subdomain) {
        return signIn(authenticationUrl, deviceName, deviceId, subdomain, new Launcher() {
            @Override
            public void start(Context context, String url, AppConfiguration app, String subdomain) {
                OAuthSignInActivity.startGoogleSignIn(context, url, app, subdomain);
            }
        });
    }

    Observable<OAuthResult> signInWithOffice365(String authenticationUrl, String deviceName, String deviceId, String subdomain) {
        return signIn(authenticationUrl, deviceName, deviceId, subdomain, new Launcher() {
            @Override
            public void start(Context context, String url, AppConfiguration app, String subdomain) {
                OAuthSignInActivity.startOffice365SignIn(context, url, app, subdomain);
            }
        });
    }

    Observable<OAuthResult> signInWithSsoProvider(String authenticationUrl, String deviceName, String deviceId, String subdomain) {
        return signIn(authenticationUrl, deviceName, deviceId, subdomain, new Launcher() {
            @Override
            public void start(Context context, String url, AppConfiguration app, String subdomain) {
                OAuthSignInActivity.startSsoSignIn(context, url, app, subdomain);
            }
        });
    }

    /**
     * Nothing starts until subscription; every subscription registers its own listener and
     * launches the screen again.
     */
    private Observable<OAuthResult> signIn(final String authenticationUrl, final String deviceName, final String deviceId,
                                           final String subdomain, final Launcher launcher) {
        return Observable.create(new Action1<Emitter<OAuthResult>>() {
            @Override
            public void call(final Emitter<OAuthResult> emitter) {
                // The notifier broadcasts to every registered listener, so all sign-ins still
                // pending receive the same result.
                final OAuthResultNotifier.Listener listener = new OAuthResultNotifier.Listener() {
                    @Override
                    public void onAuthentication(OAuthResult result) {
                        // Removing the listener before emitting stops a later notification from
                        // reaching an emitter that has already completed.
                        oAuthResultNotifier.removeListener(this);
                        emitter.onNext(result);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onAuthenticationCanceled() {
                        oAuthResultNotifier.removeListener(this);
                        emitter.onCompleted();
                    }
                };
                // Unsubscribing before any answer arrives removes the listener, so the notifier
                // doesn't keep this emitter alive.
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        oAuthResultNotifier.removeListener(listener);
                    }
                });
                // Registered before launching, so an answer can't arrive while no listener is
                // present.
                oAuthResultNotifier.addListener(listener);
                launcher.start(context, buildAuthenticationUrl(authenticationUrl, deviceName, deviceId, subdomain),
                        appConfiguration, subdomain);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * The sign-in URL with the device and client id added; a relative URL is taken on the
     * account's host.
     */
    private String buildAuthenticationUrl(String authenticationUrl, String deviceName, String deviceId, String subdomain) {
        // A null or empty URL gives an empty string, which is then handed to the launcher
        // unchanged.
        if (authenticationUrl == null || authenticationUrl.isEmpty()) {
            return "";
        }
        Uri uri = Uri.parse(authenticationUrl);
        if (uri.isAbsolute()) {
            return uri.buildUpon()
                    .appendQueryParameter(DEVICE_NAME, deviceName)
                    .appendQueryParameter(DEVICE_IDENTIFIER, deviceId)
                    .appendQueryParameter(CLIENT_ID, appConfiguration.getClientId())
                    .build()
                    .toString();
        }
        // For example "/access/oauth" becomes "access/oauth" before it is joined to the base URL
        // derived from the subdomain.
        String path = authenticationUrl.startsWith("/") ? authenticationUrl.substring(1) : authenticationUrl;
        return SubdomainUtil.cleanupSubdomainString(subdomain)
                + OAuthUrlBuilder.build(appConfiguration, path, deviceName, deviceId);
    }
}
