/*
 * Sign-in and sign-out calls returning Observables. Four of the five wrap their result in a
 * retrofit2 Response, so callers can read the HTTP status and headers as well as the body. Logout
 * emits Void.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;

import retrofit2.Response;

import rx.Observable;

public interface AuthenticationProvider {
    Observable<Response<AuthenticationWrapper>> authenticateWithZendeskCredentials(String email, String password, String clientId, String clientSecret, String scope);

    Observable<Response<Authentication>> authenticateWithGoogleCredentials(String password, String code, String clientId, String clientSecret, String callbackUrl);

    Observable<Response<Authentication>> authenticateWithPlayServices(String username, String signature, String clientId, String clientSecret, String callbackUrl);

    /**
     * Takes the full email, password and client credential set again, alongside the second-factor
     * code.
     */
    Observable<Response<Authentication>> sendSecondFactorAuthentication(String email, String password, String clientId, String clientSecret, String secondFactorCode);

    Observable<Void> logout(String accessToken);
}
