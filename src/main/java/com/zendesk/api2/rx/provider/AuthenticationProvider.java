package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;

import e.m;

import rx.e_2;

/**
 * Login calls return the wrapped response rather than only the body, so callers can inspect status
 * and headers.
 */
public interface AuthenticationProvider {
    e_2<m<AuthenticationWrapper>> authenticateWithZendeskCredentials(String email, String password, String clientId, String clientSecret, String scope);

    e_2<m<Authentication>> authenticateWithGoogleCredentials(String password, String code, String clientId, String clientSecret, String callbackUrl);

    e_2<m<Authentication>> authenticateWithPlayServices(String username, String signature, String clientId, String clientSecret, String callbackUrl);

    /**
     * Takes the same email and password again alongside the second-factor code.
     */
    e_2<m<Authentication>> sendSecondFactorAuthentication(String email, String password, String clientId, String clientSecret, String secondFactorCode);

    /**
     * Takes the access token explicitly instead of reading the shared handler.
     */
    e_2<Void> logout(String accessToken);
}
