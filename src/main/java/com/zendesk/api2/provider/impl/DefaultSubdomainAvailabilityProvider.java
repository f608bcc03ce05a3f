/*
 * Creates its Retrofit service once, in the constructor, from whichever adapter it is given, then
 * forwards each check to that service unchanged.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.subdomainavailability.SubdomainAvailability;
import com.zendesk.api2.provider.SubdomainAvailabilityProvider;
import com.zendesk.api2.service.api.ApiSubdomainAvailabilityService;
import com.zendesk.api2.task.ZendeskTask;

/**
 * Asks the accounts host whether a subdomain is free; no credentials are needed.
 */
public class DefaultSubdomainAvailabilityProvider implements SubdomainAvailabilityProvider {
    private final ApiSubdomainAvailabilityService service;

    public DefaultSubdomainAvailabilityProvider(ApiAdapter adapter) {
        // The adapter decides the host, so it must be one built for the host that serves this
        // check.
        service = adapter.create(ApiSubdomainAvailabilityService.class);
    }

    @Override
    public ZendeskTask<SubdomainAvailability> isSubdomainAvailable(String subdomain) {
        // Returns the service's task directly, unlike DefaultUserProvider, because no token has to
        // be added before the call.
        return service.checkSubdomainAvailability(subdomain);
    }
}
