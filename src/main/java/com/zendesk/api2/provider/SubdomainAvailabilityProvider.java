package com.zendesk.api2.provider;

import com.zendesk.api2.model.subdomainavailability.SubdomainAvailability;
import com.zendesk.api2.task.ZendeskTask;

/**
 * Tells whether a subdomain is still free for a new account.
 */
public interface SubdomainAvailabilityProvider {
    /**
     * The subdomain is passed on as given; DefaultSubdomainAvailabilityProvider neither cleans nor
     * checks it, so SubdomainUtil can be applied first.
     */
    ZendeskTask<SubdomainAvailability> isSubdomainAvailable(String subdomain);
}
