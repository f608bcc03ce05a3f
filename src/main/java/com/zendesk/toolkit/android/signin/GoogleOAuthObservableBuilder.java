/*
 * Turns a Google OAuth result into an observable of authentication results, covering three cases.
 * A null or invalid result yields the observable from AuthenticationErrorObservableBuilder, and a
 * complete one goes to OAuthAuthenticationObservableBuilder. A valid but incomplete one has its
 * email and access token exchanged through zendeskApi, and AuthenticationResponseObservableBuilder
 * turns that response into the result. All fields are fixed at construction and reused on every
 * call.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.logger.Logger;

import retrofit2.Response;
import rx.functions.Func1;

class GoogleOAuthObservableBuilder implements Func1<OAuthResult, rx.Observable<? extends AuthenticationResult>> {
    private static final String TAG = "GoogleObservable";

    private final ZendeskApi zendeskApi;
    private final ZendeskAccountStore zendeskAccountStore;
    private final AuthenticationListenerManager authenticationListenerManager;
    private final String subdomain;
    private final String clientId;
    private final String deviceName;
    private final String deviceId;

    GoogleOAuthObservableBuilder(ZendeskAccountStore zendeskAccountStore,
                                 AuthenticationListenerManager authenticationListenerManager,
                                 ZendeskApi zendeskApi,
                                 String subdomain,
                                 String clientId,
                                 String deviceName,
                                 String deviceId) {
        this.zendeskAccountStore = zendeskAccountStore;
        this.authenticationListenerManager = authenticationListenerManager;

        this.zendeskApi = zendeskApi;
        this.subdomain = subdomain;
        this.clientId = clientId;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    @Override
    public rx.Observable<? extends AuthenticationResult> call(OAuthResult oAuthResult) {
        rx.Observable<? extends AuthenticationResult> observable;

        // Validity is checked before completeness, so an invalid result never reaches the token
        // exchange.
        if (oAuthResult == null || !oAuthResult.isValid()) {
            Logger.d(TAG, "Invalid oAuthResult: Google");
            observable = AuthenticationErrorObservableBuilder.build();
        } else if (oAuthResult.isOAuthComplete()) {
            Logger.d(TAG, "Received complete oAuthResult: Google");
            observable = new OAuthAuthenticationObservableBuilder(zendeskAccountStore, authenticationListenerManager).build(subdomain, oAuthResult);
        } else {
            Logger.d(TAG, "Exchanging incomplete Google oAuthResult by ZendeskAccount");
            // The client id, device name and device id given to the constructor go with the Google
            // email and access token on the exchange request. Here the call only returns an
            // observable, not a finished result.
            rx.Observable<Response<Authentication>> authenticationResponse = zendeskApi.exchangeGoogleTokenForZendesk(subdomain, clientId, oAuthResult.getEmail(), oAuthResult.getAccessToken(), deviceName, deviceId);
            // Builders are made on each call and share the same store and listener manager as the
            // complete path.
            observable = (new AuthenticationResponseObservableBuilder(zendeskAccountStore, authenticationListenerManager)).build(subdomain, authenticationResponse);
        }
        return observable;
    }
}
