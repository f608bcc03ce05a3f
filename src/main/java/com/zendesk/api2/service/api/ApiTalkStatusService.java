/*
 * Reads and updates a user's voice availability through one path: GET fetches it, and PUT sends a
 * TalkStatusInformation body; both return that same type.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.talk.TalkStatusInformation;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ApiTalkStatusService {

    /**
     * userId is a boxed Long, and Retrofit throws IllegalArgumentException for a null path value.
     */
    @GET("/api/v2/channels/voice/availabilities/{id}.json")
    ZendeskTask<TalkStatusInformation> getTalkStatusInformation(
            @Header("Authorization") String authHeader,
            @Path("id") Long userId
    );

    @PUT("/api/v2/channels/voice/availabilities/{id}.json")
    ZendeskTask<TalkStatusInformation> updateTalkStatusInformation(
            @Header("Authorization") String authHeader,
            @Path("id") Long userId,
            @Body TalkStatusInformation talkStatusInformation
    );
}
