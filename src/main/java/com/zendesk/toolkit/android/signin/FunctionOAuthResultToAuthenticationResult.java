/*
 * Adapts AuthenticationResultMapper.mapFromOAuthResponse into an RxJava Func1 so an OAuth result
 * can be mapped within an observable chain.
 */
package com.zendesk.toolkit.android.signin;

import rx.functions.Func1;

class FunctionOAuthResultToAuthenticationResult implements Func1<OAuthResult, AuthenticationResult> {
    @Override
    public AuthenticationResult call(OAuthResult oAuthResult) {
        return AuthenticationResultMapper.mapFromOAuthResponse(oAuthResult);
    }
}
