/*
 * Declares one authenticated request that fetches the monitored Twitter handles of the account's
 * Twitter channel.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.MonitoredTwitterHandlesWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ApiChannelService {

    @GET("/api/v2/channels/twitter/monitored_twitter_handles.json")
    ZendeskTask<MonitoredTwitterHandlesWrapper> getMonitoredTwitterHandles(@Header("Authorization") String authenticationToken);
}
