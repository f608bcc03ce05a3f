/*
 * RxJava Func1 for observable chains. It hands a Retrofit response wrapping an
 * AuthenticationWrapper to AuthenticationResultMapper.mapFromAuthenticationWrapperResponse and
 * returns its AuthenticationResult unchanged, with no checks of its own.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.internal.AuthenticationWrapper;

import retrofit2.Response;
import rx.functions.Func1;

class FunctionResponseAuthenticationWrapperToAuthenticationResult implements Func1<Response<AuthenticationWrapper>, AuthenticationResult> {
    @Override
    public AuthenticationResult call(Response<AuthenticationWrapper> authenticationWrapperResponse) {
        return AuthenticationResultMapper.mapFromAuthenticationWrapperResponse(authenticationWrapperResponse);
    }
}
