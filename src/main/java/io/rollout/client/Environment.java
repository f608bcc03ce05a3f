/*
 * Holds the endpoint URLs the SDK uses: configuration fetch by API and CDN, state sending by API
 * and CDN, analytics and push, plus a proxy and an API-key validation flag. There are three ways
 * to build one: the no-argument production set, the platform set, or a roxy-only set built from
 * options. Every URL passes through normalizeUrl, and null URLs stay null, which callers use to
 * switch features off.
 */
package io.rollout.client;

import java.net.MalformedURLException;
import java.net.URL;

import proxy.ProxyConfig;

/**
 * Specifies the service endpoints used by the SDK
 */
public class Environment implements IEnvironment {

    private URL configApiURL;

    private URL analyticsURL;

    private URL configCDNURL;

    private URL sendStateCDNURL;

    private URL sendStateApiURL;

    private String name;

    /**
     * Null until Core copies the options' proxy in with setProxyConfig.
     */
    private ProxyConfig proxyConfig = null;
    /**
     * Set to false only for environments built from a roxy URL.
     */
    private boolean validateApiKey = true;

    private URL pushURL;

    public Environment()
    {
        this("https://x-api.featurely.example/device/get_configuration", "https://conf.featurely.example","https://x-api.featurely.example/device/update_state_store", "https://statestore.featurely.example", "https://analytic.featurely.example", "https://push.featurely.example/sse");
        // Overrides the CUSTOM name the delegated constructor assigned.
        name = "PRODUCTION";
    }

    /**
     * Core calls this only when a roxy URL is set. Only the configuration API URL is filled;
     * state, CDN, analytics and push stay null, so no state sender is created in that mode.
     */
    static Environment createFromOptions(OptionsBase options) {
        // Without a roxy URL this ends in a NullPointerException.
        if (options.getRoxyURL() == null) {
            options.getNetworkConfigurationsOptions();
            // only a roxy URL is supported here
            throw new NullPointerException();
        }
        String configBaseURL = options.getRoxyURL() + "/device/get_configuration";
        Environment rolloutEnvironment = new Environment(configBaseURL, null, null, null, null, null);
        rolloutEnvironment.validateApiKey = false;
        return rolloutEnvironment;
    }

    static Environment createPlatformEnvironment()
    {
        return new Environment("https://api.flagcloud.example/device/get_configuration", "https://conf.flagcloud.example", "https://api.flagcloud.example/device/update_state_store", "https://state.flagcloud.example", "https://fm-analytics.flagcloud.example", "https://sdk-notification-service.flagcloud.example/sse");
    }

    /**
     * A malformed URL is wrapped in an unchecked RuntimeException, so a bad string fails
     * construction instead of leaving a null field.
     */
    public Environment(String configApiURL, String configCdnURL, String sendStateApiURL, String sendStateCDNURL,  String analyticsURL, String pushURL) {
        URL normalizedConfigApiURL;
        URL normalizedConfigCdnURL;
        URL normalizedSendStateCDNURL;
        URL normalizedSendStateApiURL;
        URL normalizedAnalyticsURL;
        URL normalizedPushURL;
        try {
            normalizedConfigApiURL = normalizeUrl(configApiURL);
            normalizedConfigCdnURL = normalizeUrl(configCdnURL);
            normalizedSendStateCDNURL = normalizeUrl(sendStateCDNURL);
            normalizedSendStateApiURL = normalizeUrl(sendStateApiURL);
            normalizedAnalyticsURL = normalizeUrl(analyticsURL);
            normalizedPushURL = normalizeUrl(pushURL);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        this.configApiURL = normalizedConfigApiURL;
        this.analyticsURL = normalizedAnalyticsURL;
        this.configCDNURL = normalizedConfigCdnURL;
        this.sendStateCDNURL = normalizedSendStateCDNURL;
        this.sendStateApiURL = normalizedSendStateApiURL;
        this.pushURL = normalizedPushURL;
        this.name = "CUSTOM";
    }

    private static URL normalizeUrl(String url) throws MalformedURLException {
        if (url == null) {
            return null;
        }
        if (url.length() > 0 && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return new URL(url);
    }

    public URL getAnalyticsURL() {
        return analyticsURL;
    }

    public URL getConfigApiURL() {
        return configApiURL;
    }

    public URL getConfigCDNURL() {
        return configCDNURL;
    }

    public String getName() {
        return name;
    }


    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    @Override
    public URL getPushURL() {
        return pushURL;
    }


    /**
     * @return sendStateAPI URL, may be null
     */
    @Override
    public URL sendStateApiURL() {
        return sendStateApiURL;
    }

    /**
     * @return sendStateCDN URL, may be null
     */
    @Override
    public URL sendStateCDNURL() {
        return sendStateCDNURL;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }


    @Override
    public boolean shouldValidateApiKey() {
        return validateApiKey;
    }



    /**
     * E.g. PRODUCTION followed by the configuration API URL in parentheses.
     */
    @Override
    public String toString() {
        return String.format("%s (%s)",
                getName(), getConfigApiURL());
    }
}
