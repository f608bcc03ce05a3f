/*
 * Turns a finished OAuth result into a cold stream of one item. The stream saves the account, maps
 * the result, then notifies listeners. Nothing runs until it is subscribed.
 */
package com.zendesk.toolkit.android.signin;

import rx.Observable;

/**
 * Wires a complete OAuth result like a sign-in response: the account is saved, the result mapped,
 * then announced.
 */
class OAuthAuthenticationObservableBuilder {
    private final ZendeskAccountStore zendeskAccountStore;
    private final NotifyLoginAction notifyLoginAction;

    OAuthAuthenticationObservableBuilder(ZendeskAccountStore zendeskAccountStore,
                                         AuthenticationListenerManager authenticationListenerManager) {
        this.zendeskAccountStore = zendeskAccountStore;
        this.notifyLoginAction = new NotifyLoginAction(authenticationListenerManager);
    }

    Observable<AuthenticationResult> build(String subdomain, OAuthResult oAuthResult) {
        // The order matters: the account is stored before the mapping, and listeners are told
        // last, so a login callback always finds the account saved. An exception while saving
        // becomes onError and skips the notify.
        return Observable.just(oAuthResult)
                .doOnNext(new ActionSaveOAuthResultAsAccount(zendeskAccountStore, subdomain))
                .map(new FunctionOAuthResultToAuthenticationResult())
                .doOnNext(notifyLoginAction);
    }
}
