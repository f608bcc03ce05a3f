package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.OrganizationWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.organization.OrganizationRelatedInformation;

import e.c.f;
import e.c.i;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * Organization ids are boxed Long here, so a null can reach the path placeholder.
 */
public interface ApiOrganizationService {
    @f(a = "/api/v2/organizations.json")
    e_2<OrganizationWrapper> getOrganizations(
            @i(a = "Authorization") String authorization
    );

    @f(a = "/api/v2/organizations/{id}/related.json")
    e_2<OrganizationRelatedInformation> getRelatedInformationForOrganization(
            @i(a = "Authorization") String authorization,
            @s(a = "id") Long organizationId
    );

    /**
     * per_page and page are both ints and sit next to each other. Swapping them still compiles.
     */
    @f(a = "/api/v2/organizations/{id}/users.json")
    e_2<PagedUsersWrapper> getRelatedUsersForOrganization(
            @i(a = "Authorization") String authorization,
            @s(a = "id") Long organizationId,
            @t(a = "per_page") int pageSize,
            @t(a = "page") int page
    );
}
