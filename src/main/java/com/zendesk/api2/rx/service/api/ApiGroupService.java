/*
 * Single Retrofit endpoint returning the groups the authorized user may assign, served from the
 * mobile API path rather than v2.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.GroupsWrapper;

import retrofit2.http.GET;
import retrofit2.http.Header;

import rx.Observable;

public interface ApiGroupService {
    @GET("/api/mobile/account/groups/assignable.json")
    Observable<GroupsWrapper> getGroups(
            @Header("Authorization") String authorization
    );
}
