package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.OrganizationWrapper;
import com.zendesk.api2.model.internal.PagedUsersWrapper;
import com.zendesk.api2.model.organization.OrganizationRelatedInformation;
import com.zendesk.api2.model.organization.OrganizationRelatedInformation.OrganizationRelated;
import com.zendesk.api2.model.user.Organization;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.OrganizationProvider;
import com.zendesk.api2.rx.service.api.ApiOrganizationService;

import java.util.List;

import rx.b.d_2;
import rx.e_2;

public class DefaultOrganizationProvider extends BaseProvider implements OrganizationProvider {

    private ApiOrganizationService service;

    public DefaultOrganizationProvider(ApiAdapter adapter) {
        service = adapter.create(ApiOrganizationService.class);
    }

    @Override
    public e_2<List<Organization>> getOrganizations() {
        return service.getOrganizations(getAuthenticationToken()).b(new d_2<OrganizationWrapper, List<Organization>>() {
            @Override
            public List<Organization> call(OrganizationWrapper organizationWrapper) {
                return organizationWrapper.getOrganizations();
            }
        });
    }

    @Override
    public e_2<OrganizationRelated> getOrganizationRelatedInfo(Long organizationId) {
        // Only the related section of the response is emitted, not the full related-information
        // object.
        return service.getRelatedInformationForOrganization(getAuthenticationToken(), organizationId)
                .b(new d_2<OrganizationRelatedInformation, OrganizationRelated>() {

                    @Override
                    public OrganizationRelated call(OrganizationRelatedInformation organizationRelatedInformation) {
                        return organizationRelatedInformation.getRelated();
                    }
                });
    }

    /**
     * The paged wrapper is returned as it is, so callers read the paging fields themselves.
     */
    @Override
    public e_2<PagedUsersWrapper> getOrganizationRelatedUsers(Long organizationId, int perPage, int page) {
        return service.getRelatedUsersForOrganization(getAuthenticationToken(), organizationId, perPage, page);
    }
}
