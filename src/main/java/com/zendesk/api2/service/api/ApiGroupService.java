/*
 * Declares one authenticated request for the assignable groups, read from the mobile account
 * endpoint.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.GroupsWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ApiGroupService {

    @GET("/api/mobile/account/groups/assignable.json")
    ZendeskTask<GroupsWrapper> getGroups(@Header("Authorization") String authenticationToken);
}
