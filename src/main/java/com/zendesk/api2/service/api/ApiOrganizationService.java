/*
 * Declares the authenticated organization reads. getOrganizations is overloaded on the same path.
 * The bare form sends no paging parameters and returns an OrganizationWrapper; the other sends
 * per_page and page and returns an OrganizationPagedWrapper. The related-information and users
 * calls take the organization id in the path as a boxed Long, and Retrofit rejects a null path
 * value with an exception.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.OrganizationPagedWrapper;
import com.zendesk.api2.model.internal.OrganizationWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.organization.OrganizationRelatedInformation;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiOrganizationService {

    @GET("/api/v2/organizations.json")
    ZendeskTask<OrganizationWrapper> getOrganizations(@Header("Authorization") String authenticationToken);

    @GET("/api/v2/organizations.json")
    ZendeskTask<OrganizationPagedWrapper> getOrganizations(@Header("Authorization") String authenticationToken, @Query("per_page") int size, @Query("page") int page);

    @GET("/api/v2/organizations/{id}/related.json")
    ZendeskTask<OrganizationRelatedInformation> getRelatedInformationForOrganization(@Header("Authorization") String authenticationToken, @Path("id") Long organizationId);

    @GET("/api/v2/organizations/{id}/users.json")
    ZendeskTask<PagedUsersWrapper> getRelatedUsersForOrganization(@Header("Authorization") String authenticationToken, @Path("id") Long organizationId, @Query("per_page") int size, @Query("page") int page);
}
