/*
 * Retrofit endpoints that read and replace a voice-channel availability record keyed by an
 * identity id. The PUT sends the same TalkStatusInformation type that both calls return.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.talk.TalkStatusInformation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface ApiTalkStatusService {
    /**
     * identityId is a boxed Long and must not be null, or Retrofit throws before any request is
     * made.
     */
    @GET("/api/v2/channels/voice/availabilities/{id}.json")
    Observable<TalkStatusInformation> getTalkStatusInformation(
            @Header("Authorization") String authorization,
            @Path("id") Long identityId
    );

    @PUT("/api/v2/channels/voice/availabilities/{id}.json")
    Observable<TalkStatusInformation> updateTalkStatusInformation(
            @Header("Authorization") String authorization,
            @Path("id") Long identityId,
            @Body TalkStatusInformation information
    );
}
