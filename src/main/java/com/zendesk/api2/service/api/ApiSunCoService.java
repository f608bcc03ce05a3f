/*
 * Declares a POST with no body that sends only the caller's Authorization header and reads the
 * reply as a SunCoJwt.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.sunCo.SunCoJwt;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiSunCoService {
    @POST("/it-jwt/zendesk-sunco")
    ZendeskTask<SunCoJwt> getSunCoJwt(@Header("Authorization") String authHeader);
}
