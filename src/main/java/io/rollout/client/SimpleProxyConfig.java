/*
 * Holds a proxy URL and an optional auth token, and rewrites any target URL into a request to that
 * proxy: the target goes into a roxTargetUrl query parameter and the token, when non-null, into
 * roxAuth.
 */
package io.rollout.client;

import okhttp3.HttpUrl;

import java.net.URL;

import proxy.ProxyConfig;

public class SimpleProxyConfig implements ProxyConfig {
    private URL proxyUrl;
    private String authToken;

    public SimpleProxyConfig(URL proxyUrl, String authToken) {
        this.proxyUrl = proxyUrl;
        this.authToken = authToken;
    }

    /**
     * Starts from the proxy URL, so any query it already carries is kept and the two parameters
     * are appended after it.
     */
    public URL buildSimpleProxyURL(URL targetURL) {
        HttpUrl.Builder builder = HttpUrl.get(proxyUrl).newBuilder();
        builder.addQueryParameter("roxTargetUrl", targetURL.toString());
        String authToken = this.authToken;
        if (authToken != null) {
            builder.addQueryParameter("roxAuth", authToken);
        }
        return builder.build().url();
    }

    public URL getUrl() {
        return proxyUrl;
    }
}
