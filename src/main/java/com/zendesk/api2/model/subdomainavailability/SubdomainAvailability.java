package com.zendesk.api2.model.subdomainavailability;

/**
 * Whether a subdomain is still free for a new account.
 */
public class SubdomainAvailability {
    /**
     * A body without the success key reads as false, the same as a subdomain that is taken.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
