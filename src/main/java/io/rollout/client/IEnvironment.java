/*
 * Contract for the service endpoints, proxy and key-validation flag that Core, the URL builder and
 * the state sender read from settings.
 */
package io.rollout.client;

import java.net.URL;

import proxy.ProxyConfig;

public interface IEnvironment {
    URL getAnalyticsURL();

    URL getConfigApiURL();

    URL getConfigCDNURL();

    ProxyConfig getProxyConfig();

    URL getPushURL();

    URL sendStateApiURL();

    URL sendStateCDNURL();

    void setProxyConfig(ProxyConfig proxyConfig);

    boolean shouldValidateApiKey();
}
