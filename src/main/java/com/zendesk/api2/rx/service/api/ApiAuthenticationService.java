package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.authentication.Device;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.internal.GoogleAuthenticationRequest;
import com.zendesk.api2.model.internal.ZendeskAuthenticationRequest;

import e.c.a_2;
import e.c.b_2;
import e.c.i;
import e.c.o;
import e.c.t;
import e.m;

import rx.e_2;

/**
 * Only logout carries an Authorization header. The login calls send their credentials in the
 * request body or query.
 */
public interface ApiAuthenticationService {
    /**
     * The two-factor id goes in the User-Id header and the code in the password query parameter.
     * The result is wrapped in m, unlike the plain account calls.
     */
    @o(a = "/auth/one_time_password")
    e_2<m<AuthenticationWrapper>> sendSecondFactorAuthentication(
            @i(a = "User-Id") String twoFactorAuthId,
            @t(a = "password") String twoFactorCode,
            @t(a = "client_id") String clientIdentifier,
            @a_2 Device device
    );

    @o(a = "/access/oauth_mobile")
    e_2<m<AuthenticationWrapper>> loginWithZendeskCredentials(
            @a_2 ZendeskAuthenticationRequest loginRequest
    );

    /**
     * Logout returns Void, so callers can react only to completion or error.
     */
    @b_2(a = "/api/mobile/devices/logout")
    e_2<Void> logout(
            @i(a = "Authorization") String authorization
    );

    @o(a = "/access/google_play")
    e_2<m<AuthenticationWrapper>> loginWithGoogleCredentials(
            @a_2 GoogleAuthenticationRequest request
    );

    /**
     * This shares its request type with the Google login above but posts to a different path.
     */
    @o(a = "/access/google_play_jwt")
    e_2<m<AuthenticationWrapper>> loginWithPlayServices(
            @a_2 GoogleAuthenticationRequest request
    );
}
