/*
 * Maps an OAuth result to an observable of authentication results, for use as an RxJava function
 * in an observable chain. A result goes on to OAuthAuthenticationObservableBuilder with the stored
 * subdomain only when it is non-null, valid and OAuth-complete. Anything else yields the
 * observable from AuthenticationErrorObservableBuilder.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.logger.Logger;

import rx.functions.Func1;

class DefaultAuthenticationResultObservableBuilder implements Func1<OAuthResult, rx.Observable<AuthenticationResult>> {
    private static final String TAG = "DefaultObservable";

    private final ZendeskAccountStore zendeskAccountStore;
    private final AuthenticationListenerManager authenticationListenerManager;
    private final String subdomain;

    DefaultAuthenticationResultObservableBuilder(String subdomain,
                                                 ZendeskAccountStore zendeskAccountStore,
                                                 AuthenticationListenerManager authenticationListenerManager) {

        this.subdomain = subdomain;
        this.zendeskAccountStore = zendeskAccountStore;
        this.authenticationListenerManager = authenticationListenerManager;
    }

    @Override
    public rx.Observable<AuthenticationResult> call(OAuthResult oAuthResult) {
        rx.Observable<AuthenticationResult> observable;

        // A valid but incomplete result also takes the error path, because no token exchange is
        // tried here, unlike GoogleOAuthObservableBuilder.
        if (oAuthResult == null || !oAuthResult.isValid() || !oAuthResult.isOAuthComplete()) {
            Logger.d(TAG, "Invalid oAuthResult");
            observable = AuthenticationErrorObservableBuilder.build();
        } else {
            Logger.d(TAG, "Received complete oAuthResult");
            // A new builder is made on each call, sharing the account store and listener manager
            // given to the constructor.
            observable = new OAuthAuthenticationObservableBuilder(zendeskAccountStore, authenticationListenerManager).build(subdomain, oAuthResult);
        }

        return observable;
    }
}
