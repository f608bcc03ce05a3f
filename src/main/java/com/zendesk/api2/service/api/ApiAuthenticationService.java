/*
 * Declares the sign-in, one-time-password and logout requests. Three endpoints come in pairs on
 * the same path. One variant of each pair returns only the parsed AuthenticationWrapper body. The
 * other wraps it in a Retrofit Response, so the caller can also read the HTTP status and headers.
 * Sign-in and one-time-password calls send no Authorization header; only logout sends a token.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.authentication.Device;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.internal.GoogleAuthenticationRequest;
import com.zendesk.api2.model.internal.TwoStepVerificationRequest;
import com.zendesk.api2.model.internal.ZendeskAuthenticationRequest;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import retrofit2.Response;

public interface ApiAuthenticationService {

    @POST("/access/google_play")
    ZendeskTask<AuthenticationWrapper> loginWithGoogleCredentials(@Body GoogleAuthenticationRequest request);

    @POST("/access/google_play")
    ZendeskTask<Response<AuthenticationWrapper>> loginWithGoogleCredentialsResponse(@Body GoogleAuthenticationRequest request);

    /**
     * Posts to the JWT Google Play endpoint and offers only the Response form.
     */
    @POST("/access/google_play_jwt")
    ZendeskTask<Response<AuthenticationWrapper>> loginWithPlayServices(@Body GoogleAuthenticationRequest request);

    @POST("/access/oauth_mobile")
    ZendeskTask<AuthenticationWrapper> loginWithZendeskCredentials(@Body ZendeskAuthenticationRequest request);

    @POST("/access/oauth_mobile")
    ZendeskTask<Response<AuthenticationWrapper>> loginWithZendeskCredentialsResponse(@Body ZendeskAuthenticationRequest request);

    @DELETE("/api/mobile/devices/logout")
    ZendeskTask<Void> logout(@Header("Authorization") String authenticationToken);

    /**
     * The verification id goes in a User-Id header, and the code and client id go as query
     * parameters. The body is a Device here but a TwoStepVerificationRequest in the Response
     * variant, so the two variants send different bodies.
     */
    @POST("/auth/one_time_password")
    ZendeskTask<AuthenticationWrapper> sendSecondFactorAuthentication(@Header("User-Id") String verificationId,
                                                                      @Query("password") String code,
                                                                      @Query("client_id") String clientId,
                                                                      @Body Device device);

    @POST("/auth/one_time_password")
    ZendeskTask<Response<AuthenticationWrapper>> sendSecondFactorAuthenticationResponse(@Header("User-Id") String verificationId,
                                                                      @Query("password") String code,
                                                                      @Query("client_id") String clientId,
                                                                      @Body TwoStepVerificationRequest request);
}
