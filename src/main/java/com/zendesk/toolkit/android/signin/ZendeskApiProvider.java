/*
 * Builds and caches the HTTP adapters and API providers that ZendeskApiClient uses, keyed by
 * account subdomain or signup domain. Only one adapter of each kind is kept, so asking for a
 * different domain replaces the cached one rather than adding a second. The authentication
 * provider is cached on top of the current adapter. The other providers are created fresh on each
 * call but share the cached adapter. The static debug flag is read only when an adapter is built.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.rx.AuthenticationHandler;
import com.zendesk.api2.ZendeskClient;
import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.provider.AuthenticationProvider;
import com.zendesk.api2.provider.ResolveProvider;
import com.zendesk.api2.provider.SignupProvider;
import com.zendesk.api2.provider.SubdomainAvailabilityProvider;
import com.zendesk.api2.provider.UserProvider;
import com.zendesk.api2.provider.impl.DefaultAuthenticationProvider;
import com.zendesk.api2.provider.impl.DefaultResolveProvider;
import com.zendesk.api2.provider.impl.DefaultSignupProvider;
import com.zendesk.api2.provider.impl.DefaultSubdomainAvailabilityProvider;
import com.zendesk.api2.provider.impl.DefaultUserProvider;
import com.zendesk.api2.util.SubdomainUtil;

import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

class ZendeskApiProvider {

    /**
     * Volatile, so a change made by setDebug on any thread is seen by later builds. An adapter
     * that is already cached keeps the log level it was built with.
     */
    private static volatile boolean debug = false;

    private final AuthenticationHandler authenticationHandler;
    private final String signInIntegrationVersion;
    private final String signInIntegrationName;

    // Cache the [sub]domain we are currently talking to.
    private String subdomainInUse = "";
    /**
     * Starts as "" so the first comparison never calls equals on null. A null signupDomain is also
     * stored as "".
     */
    private String signupDomainInUse = "";

    // Cache ApiAdapters and API Providers to avoid re-instantiating with the same parameters
    private ApiAdapter apiAdapter;
    private AuthenticationProvider authenticationProvider;
    /**
     * Identity of the adapter that authenticationProvider was built on. It is compared by
     * reference, not with equals.
     */
    private ApiAdapter authenticationAdapterInUse;
    private ApiAdapter signupApiAdapter;

    ZendeskApiProvider(AuthenticationHandler authenticationHandler,
                       AppConfiguration appConfiguration,
                       String signInIntegrationVersion) {
        this.authenticationHandler = authenticationHandler;
        // Lower-cased with Locale.US so the tracking-header name does not depend on the device
        // locale. A null name from appConfiguration throws NullPointerException here.
        this.signInIntegrationName = appConfiguration.getName().toLowerCase(Locale.US);
        this.signInIntegrationVersion = signInIntegrationVersion;
    }

    static void setDebug(boolean enabled) {
        debug = enabled;
    }

    private ApiAdapter getApiAdapter(final String subdomain) {
        // Rebuilds when nothing is cached or the subdomain differs. For example, calls with "a",
        // "a", "b", "a" build three adapters, because only the last subdomain is remembered.
        if (apiAdapter == null || !subdomainInUse.equals(subdomain)) {
            // [Re-]configure if necessary
            subdomainInUse = subdomain;

            apiAdapter = new ZendeskClient
                    .Builder()
                    .setBaseUrl(SubdomainUtil.cleanupSubdomainString(subdomain))
                    .setLogLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)
                    .setAuthenticationHandler(authenticationHandler)
                    .addInterceptors(new ZendeskTrackingHeadersInterceptor
                            (signInIntegrationName, signInIntegrationVersion)).build()
                    .getAdapter();
        }
        return apiAdapter;
    }

    private ApiAdapter getSignupApiAdapter(final String signupDomain) {
        if (signupApiAdapter == null || !signupDomainInUse.equals(signupDomain)) {
            signupDomainInUse = signupDomain == null ? "" : signupDomain;
            // The factory receives the raw signupDomain, null included, while signupDomainInUse
            // holds the value with null replaced by "".
            signupApiAdapter = new SignupApiAdapterFactory(signInIntegrationName, signInIntegrationVersion).create(signupDomain);
        }

        return signupApiAdapter;
    }

    AuthenticationProvider getAuthenticationProvider(final String subdomain) {
        // The cached provider is reused only while it was built on the adapter currently cached
        // for this subdomain.
        ApiAdapter adapter = getApiAdapter(subdomain);
        // Because adapters are compared by identity, switching to another subdomain and back
        // yields a new adapter and therefore a new provider.
        if (authenticationProvider == null || authenticationAdapterInUse != adapter) {
            authenticationAdapterInUse = adapter;
            authenticationProvider = new DefaultAuthenticationProvider(adapter);
        }

        return authenticationProvider;
    }

    AuthenticationExchangeService getExchangeService(String subdomain) {
        // A new service object is created from the adapter on each call; only the adapter is
        // cached.
        return getApiAdapter(subdomain).create(AuthenticationExchangeService.class);
    }

    ResolveProvider getResolveProvider(String subdomain) {
        return new DefaultResolveProvider(getApiAdapter(subdomain));
    }

    SignupProvider getSignupProvider(String signupDomain) {
        // The token is looked up on every call, before the signup adapter is fetched or rebuilt.
        String signupToken = SignupAuthorizationTokenProvider.getToken(signupDomain);
        return new DefaultSignupProvider(getSignupApiAdapter(signupDomain), signupToken);
    }

    SubdomainAvailabilityProvider getSubdomainAvailabilityProvider(String signupDomain) {
        return new DefaultSubdomainAvailabilityProvider(getSignupApiAdapter(signupDomain));
    }

    UserProvider getUserProvider(String subdomain) {
        return new DefaultUserProvider(getApiAdapter(subdomain));
    }
}
