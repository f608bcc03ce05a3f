/*
 * Organization queries returning Observables: related users filtered by an int role and paged,
 * related information for one organization, and the full organization list.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.organization.OrganizationRelatedInformation;
import com.zendesk.api2.model.user.Organization;

import java.util.List;

import rx.Observable;

public interface OrganizationProvider {
    Observable<PagedUsersWrapper> getOrganizationRelatedUsers(final Long id, int role, int page);

    Observable<OrganizationRelatedInformation.OrganizationRelated> getOrganizationRelatedInfo(final Long id);

    Observable<List<Organization>> getOrganizations();
}
