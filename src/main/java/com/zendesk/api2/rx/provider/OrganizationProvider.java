package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.organization.OrganizationRelatedInformation;
import com.zendesk.api2.model.user.Organization;

import java.util.List;

import rx.e_2;

public interface OrganizationProvider {
    /**
     * Id is boxed, so null can reach the implementation; role and page are plain ints.
     */
    e_2<PagedUsersWrapper> getOrganizationRelatedUsers(final Long id, int role, int page);

    e_2<OrganizationRelatedInformation.OrganizationRelated> getOrganizationRelatedInfo(final Long id);

    /**
     * Returns the full list in one emission, with no page argument.
     */
    e_2<List<Organization>> getOrganizations();
}
