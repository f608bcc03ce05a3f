/*
 * Declares one authenticated request for recent tickets, with an include parameter that
 * DefaultViewsProvider sets to users and SLAs so that assignees and requesters can be matched.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.RecentTicketsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ApiRecentTicketsService {

    @GET("/api/v2/tickets/recent.json")
    ZendeskTask<RecentTicketsWrapper> getRecentTickets(@Header("Authorization") String authenticationToken,
                                                       @Query("include") String include);
}
