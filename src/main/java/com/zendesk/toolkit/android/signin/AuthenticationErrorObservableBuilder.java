/*
 * Wraps a single ERROR AuthenticationResult in an Observable that emits it once and then
 * completes.
 */
package com.zendesk.toolkit.android.signin;

import rx.Observable;

final class AuthenticationErrorObservableBuilder {

    private AuthenticationErrorObservableBuilder() {
    }

    static Observable<AuthenticationResult> build() {
        return Observable.just(AuthenticationResult.build(AuthenticationResultType.ERROR));
    }
}
