package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.GroupsWrapper;

import e.c.f;
import e.c.i;

import rx.e_2;

/**
 * Returns only the groups served by the assignable path, not every group.
 */
public interface ApiGroupService {
    @f(a = "/api/mobile/account/groups/assignable.json")
    e_2<GroupsWrapper> getGroups(
            @i(a = "Authorization") String authorization
    );
}
