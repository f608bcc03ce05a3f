/*
 * Retrofit endpoints for signing in with account credentials or a third-party token, completing a
 * one-time-password step, and signing the device out. The sign-in calls return the whole Retrofit
 * Response rather than only the parsed body. That lets callers read the HTTP status and headers
 * themselves.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.authentication.Device;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.internal.GoogleAuthenticationRequest;
import com.zendesk.api2.model.internal.ZendeskAuthenticationRequest;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Response;

import rx.Observable;

public interface ApiAuthenticationService {
    /**
     * The one-time code and client id travel as query parameters, and the device description is
     * the JSON body. The user id goes in a custom User-Id header instead of Authorization.
     */
    @POST("/auth/one_time_password")
    Observable<Response<AuthenticationWrapper>> sendSecondFactorAuthentication(
            @Header("User-Id") String twoFactorAuthId,
            @Query("password") String twoFactorCode,
            @Query("client_id") String clientIdentifier,
            @Body Device device
    );

    @POST("/access/oauth_mobile")
    Observable<Response<AuthenticationWrapper>> loginWithZendeskCredentials(
            @Body ZendeskAuthenticationRequest loginRequest
    );

    /**
     * This is the only call here that needs an existing Authorization value; the others carry
     * their credentials in the body or in other headers.
     */
    @DELETE("/api/mobile/devices/logout")
    Observable<Void> logout(
            @Header("Authorization") String authorization
    );

    @POST("/access/google_play")
    Observable<Response<AuthenticationWrapper>> loginWithGoogleCredentials(
            @Body GoogleAuthenticationRequest request
    );

    @POST("/access/google_play_jwt")
    Observable<Response<AuthenticationWrapper>> loginWithPlayServices(
            @Body GoogleAuthenticationRequest request
    );
}
