/*
 * Retrofit endpoints for listing organizations and, for one organization, fetching its related
 * information and its users a page at a time.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.OrganizationWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.organization.OrganizationRelatedInformation;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiOrganizationService {
    @GET("/api/v2/organizations.json")
    Observable<OrganizationWrapper> getOrganizations(
            @Header("Authorization") String authorization
    );

    /**
     * The id is a boxed Long. Retrofit throws IllegalArgumentException for a null path value, so a
     * real id must be passed.
     */
    @GET("/api/v2/organizations/{id}/related.json")
    Observable<OrganizationRelatedInformation> getRelatedInformationForOrganization(
            @Header("Authorization") String authorization,
            @Path("id") Long organizationId
    );

    /**
     * Both ints are always sent, and the caller tracks both the page size and the page number.
     */
    @GET("/api/v2/organizations/{id}/users.json")
    Observable<PagedUsersWrapper> getRelatedUsersForOrganization(
            @Header("Authorization") String authorization,
            @Path("id") Long organizationId,
            @Query("per_page") int pageSize,
            @Query("page") int page
    );
}
