/*
 * Base for the start-up options Core reads: an optional roxy URL that switches Core into roxy
 * mode, a signature-verification switch, a dynamic property rule, a proxy and the periodic fetch
 * interval. Values are fixed at construction except the proxy and the interval.
 */
package io.rollout.client;

import io.rollout.logging.Logger;
import io.rollout.properties.DynamicPropertyRule;

import java.net.URL;

import proxy.ProxyConfig;

/**
 * Options that the user can use for SDK start-up
 */
public abstract class OptionsBase {

    /**
     * Subclass builders inherit the logger field.
     */
    public static abstract class Builder {
        protected Logger logger;
    }

    private ProxyConfig proxyConfig;

    protected OptionsBase(ConfigurationFetchedHandler configurationFetchedHandler, ImpressionHandler impressionHandler,
                          URL roxyURL, NetworkConfigurationsOptions networkConfigurationsOptions, DynamicPropertyRule dynamicPropertyRule, boolean disableSignatureVerification) {
        this.roxyURL = roxyURL;
        this.dynamicPropertyRule = dynamicPropertyRule;
        this.disableSignatureVerification = disableSignatureVerification;
    }

    public ConfigurationFetchedHandler getConfigurationFetchedHandler() {
        return null;
    }

    public DynamicPropertyRule getDynamicPropertyRule() {
        return dynamicPropertyRule;
    }

    /**
     * Protected so subclasses can change it; Core uses it as both the first delay and the period
     * of the scheduled fetch.
     */
    protected long fetchIntervalInSeconds = 60L;

    public long getFetchIntervalInSeconds() {
        return fetchIntervalInSeconds;
    }
    /**
     * handler to flag impressions
     *
     * @return impression handler
     */
    protected ImpressionHandler getImpressionHandler() {
        return null;
    }

    public NetworkConfigurationsOptions getNetworkConfigurationsOptions() {
        return null;
    }

    /**
     * Returns the proxy configuration.
     *
     * @return Proxy configuration, may be null.
     */
    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    private final URL roxyURL;

    /**
     * A non-null value makes Core skip key validation and build its environment from this URL.
     */
    protected URL getRoxyURL() {
        return roxyURL;
    }


    private final DynamicPropertyRule dynamicPropertyRule;

    private final boolean disableSignatureVerification;


    /**
     * Core may still turn verification off for UUID-style keys whatever this returns.
     */
    public boolean isDisableSignatureVerification() {
        return disableSignatureVerification;
    }

    /**
     * Sets the proxy configuration.
     *
     * @param proxyConfig proxy configuration
     */
    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }
}
