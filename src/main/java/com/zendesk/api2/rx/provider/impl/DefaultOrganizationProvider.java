/*
 * Lists organizations, reads the related information for one organization and pages through its
 * related users. All three calls go through ApiOrganizationService with the provider's
 * authentication token, read at call time. The first two unwrap the service response, while the
 * user listing returns the PagedUsersWrapper as the service emits it.
 */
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

import rx.functions.Func1;
import rx.Observable;

public class DefaultOrganizationProvider extends BaseProvider implements OrganizationProvider {

    private ApiOrganizationService service;

    public DefaultOrganizationProvider(ApiAdapter adapter) {
        service = adapter.create(ApiOrganizationService.class);
    }

    @Override
    public Observable<List<Organization>> getOrganizations() {
        // The list is taken out of the OrganizationWrapper, so callers get only the organizations.
        return service.getOrganizations(getAuthenticationToken()).map(new Func1<OrganizationWrapper, List<Organization>>() {
            @Override
            public List<Organization> call(OrganizationWrapper organizationWrapper) {
                return organizationWrapper.getOrganizations();
            }
        });
    }

    @Override
    public Observable<OrganizationRelated> getOrganizationRelatedInfo(Long organizationId) {
        // Only the nested OrganizationRelated part of the response is kept; the outer
        // OrganizationRelatedInformation is dropped.
        return service.getRelatedInformationForOrganization(getAuthenticationToken(), organizationId)
                .map(new Func1<OrganizationRelatedInformation, OrganizationRelated>() {

                    @Override
                    public OrganizationRelated call(OrganizationRelatedInformation organizationRelatedInformation) {
                        return organizationRelatedInformation.getRelated();
                    }
                });
    }

    @Override
    public Observable<PagedUsersWrapper> getOrganizationRelatedUsers(Long organizationId, int perPage, int page) {
        // perPage and page go to the service unchanged, with no range check here. Paging details
        // stay in the returned wrapper for the caller to read.
        return service.getRelatedUsersForOrganization(getAuthenticationToken(), organizationId, perPage, page);
    }
}
