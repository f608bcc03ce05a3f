/*
 * Declares one Retrofit POST that sends a SignupPayload body with an Authorization header value
 * supplied by the caller.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.signup.SignupPayload;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import retrofit2.Response;

public interface ApiSignupService {

    /**
     * Response<Object> keeps the HTTP status and headers reachable.
     */
    @POST("/mobile_sdk_api/v1/accounts.json")
    ZendeskTask<Response<Object>> signup(@Header("Authorization") String authHeader, @Body SignupPayload user);
}
