/*
 * Builds an API adapter for the accounts host on a given domain; for example "example.org" becomes
 * ACCOUNTS_SUBDOMAIN + ".example.org", and null uses DEFAULT_DOMAIN, before SubdomainUtil cleanup.
 * Each adapter logs full bodies and adds tracking headers built from the integration name and
 * version given to the constructor.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.ZendeskClient;
import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.util.SubdomainUtil;

import okhttp3.logging.HttpLoggingInterceptor;

public final class SignupApiAdapterFactory {

    @Deprecated
    public static final String ACCOUNTS_SUBDOMAIN = "zendeskaccounts";
    @Deprecated
    public static final String DEFAULT_DOMAIN = "zendesk.com";

    private static final Companion Companion = new Companion();

    private final String integrationName;
    private final String integrationVersion;

    public SignupApiAdapterFactory(String integrationName, String integrationVersion) {
        this.integrationName = integrationName;
        this.integrationVersion = integrationVersion;
    }

    private String getBaseUrl(String domain) {
        // Only null falls back; any other value, including an empty string, is appended as given.
        return ACCOUNTS_SUBDOMAIN + "." + (domain == null ? DEFAULT_DOMAIN : domain);
    }

    /**
     * Each call builds a new client and returns its adapter; nothing is cached between calls.
     */
    public ApiAdapter create(String domain) {
        return new ZendeskClient.Builder()
            .setBaseUrl(SubdomainUtil.cleanupSubdomainString(getBaseUrl(domain)))
            .setLogLevel(HttpLoggingInterceptor.Level.BODY)
            .addInterceptors(new ZendeskTrackingHeadersInterceptor(integrationName, integrationVersion))
            .build()
            .getAdapter();

    }

    private static final class Companion {
        private Companion() {
        }
    }

}
