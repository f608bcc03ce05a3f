/*
 * Declares a Retrofit GET that checks whether a subdomain is available; unlike the other services
 * here, it takes no Authorization argument.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.subdomainavailability.SubdomainAvailability;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSubdomainAvailabilityService {

    /**
     * Retrofit leaves out the subdomain query when the argument is null.
     */
    @GET("/api/v2/accounts/available.json")
    ZendeskTask<SubdomainAvailability> checkSubdomainAvailability(@Query("subdomain") String subdomain);
}
