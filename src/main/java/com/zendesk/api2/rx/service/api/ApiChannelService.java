/*
 * Single Retrofit endpoint that fetches the monitored handles listed under the account's channel
 * settings, authenticated only by the caller's Authorization header.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.MonitoredTwitterHandlesWrapper;

import retrofit2.http.GET;
import retrofit2.http.Header;

import rx.Observable;

public interface ApiChannelService {
    @GET("/api/v2/channels/twitter/monitored_twitter_handles.json")
    Observable<MonitoredTwitterHandlesWrapper> getMonitoredTwitterHandles(
            @Header("Authorization") String authorization
    );
}
