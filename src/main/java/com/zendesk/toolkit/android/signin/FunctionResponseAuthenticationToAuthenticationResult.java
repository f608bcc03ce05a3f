/*
 * RxJava Func1 that maps a Retrofit response carrying an Authentication body to an
 * AuthenticationResult. It delegates entirely to
 * AuthenticationResultMapper.mapFromAuthenticationResponse and adds no checks of its own.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.authentication.Authentication;

import retrofit2.Response;
import rx.functions.Func1;

class FunctionResponseAuthenticationToAuthenticationResult implements Func1<Response<Authentication>, AuthenticationResult> {
    @Override
    public AuthenticationResult call(Response<Authentication> authenticationResponse) {
        return AuthenticationResultMapper.mapFromAuthenticationResponse(authenticationResponse);
    }
}
