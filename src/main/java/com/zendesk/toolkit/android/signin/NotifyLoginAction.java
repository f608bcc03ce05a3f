/*
 * Rx action that passes sign-in results through and notifies the login listeners. It does this
 * only for a non-null result of type SUCCESS; any other result is ignored.
 */
package com.zendesk.toolkit.android.signin;

import rx.functions.Action1;

/**
 * Tells the login listeners about a successful sign-in.
 */
class NotifyLoginAction implements Action1<AuthenticationResult> {
    private final AuthenticationListenerManager authenticationListenerManager;

    NotifyLoginAction(AuthenticationListenerManager authenticationListenerManager) {
        this.authenticationListenerManager = authenticationListenerManager;
    }

    @Override
    public void call(AuthenticationResult authenticationResult) {
        // Failed, canceled or missing results leave the listeners untouched; the stream itself is
        // never changed.
        if (authenticationResult != null && authenticationResult.getResultType() == AuthenticationResultType.SUCCESS) {
            authenticationListenerManager.notifyLogin();
        }
    }
}
