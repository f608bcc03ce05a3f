/*
 * Wraps an authentication response stream so each response is first saved as an account for the
 * subdomain, then mapped to an AuthenticationResult, then handed to the login notifier.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.authentication.Authentication;

import retrofit2.Response;

import rx.Observable;

class AuthenticationResponseObservableBuilder {
    private final ZendeskAccountStore zendeskAccountStore;
    private final NotifyLoginAction notifyLoginAction;

    AuthenticationResponseObservableBuilder(ZendeskAccountStore zendeskAccountStore, AuthenticationListenerManager authenticationListenerManager) {
        this.zendeskAccountStore = zendeskAccountStore;
        notifyLoginAction = new NotifyLoginAction(authenticationListenerManager);
    }

    /**
     * The save step runs before mapping, so the account store is updated before the login
     * notification that follows the mapped result.
     */
    Observable<AuthenticationResult> build(String subdomain, Observable<Response<Authentication>> authenticationResponseObservable) {
        return authenticationResponseObservable
                .doOnNext(new ActionSaveAuthenticationResponseAsAccount(zendeskAccountStore, subdomain))
                .map(new FunctionResponseAuthenticationToAuthenticationResult())
                .doOnNext(notifyLoginAction);
    }
}
