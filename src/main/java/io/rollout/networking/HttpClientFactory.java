/*
 * Builds OkHttp clients for separate network jobs, each tagged with a description and given its
 * own read and connect timeouts. Every client goes through newClientBuilder, which sets up a small
 * connection pool and applies the environment's proxy config. A SimpleProxyConfig rewrites each
 * request URL through an interceptor. An HttpProxyConfig sets a real proxy and an optional
 * authenticator. The state sender client also gets an on-disk response cache unless settings turn
 * it off.
 */
package io.rollout.networking;

import io.rollout.client.HttpProxyConfig;
import io.rollout.client.Settings;
import io.rollout.client.SimpleProxyConfig;
import io.rollout.logging.Logging;
import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import proxy.ProxyConfig;

public class HttpClientFactory {

  private Settings settings;

  /**
   * Maximum size in bytes of the state sender's disk cache: 1 * 1024 = 1024 bytes.
   */
  long cacheSize = 1 * 1024;

  public HttpClientFactory(Settings settings) {
    this.settings = settings;
  }

  public OkHttpClient analyticsClient() {
    return newClientBuilder("ANALYTICS_SENDER", 10000, 15000)
            .build();
  }

  public OkHttpClient bugsnagClient() {
    return newClientBuilder("BUGSNAG", 10000, 15000)
            .build();
  }

  public OkHttpClient configurationFetcherClient() {
    return newClientBuilder("CONFIG_FETCHER", 10000, 15000)
            .build();
  }

  /**
   * Both timeouts are in milliseconds, and read comes before connect; for example, 10000, 15000
   * means a 10 s read timeout and a 15 s connect timeout.
   */
  public OkHttpClient.Builder newClientBuilder(final String clientDescription,
                                               long timeoutReadVal, long timeoutConnectVal) {
    // Each builder gets its own pool, which keeps at most one idle connection and evicts it after
    // one idle minute.
    final ConnectionPool connectionPool = new ConnectionPool(1, 1, TimeUnit.MINUTES);
    OkHttpClient.Builder builder =
            new OkHttpClient.Builder()
                    .connectionPool(connectionPool)
                    .readTimeout(timeoutReadVal, TimeUnit.MILLISECONDS)
                    .connectTimeout(timeoutConnectVal, TimeUnit.MILLISECONDS);
    // When the proxy config is null, or is of neither known type, the builder gets no proxy
    // settings.
    ProxyConfig proxyConfig = settings.getRolloutEnvironment().getProxyConfig();
    if (proxyConfig != null) {
      if (proxyConfig instanceof SimpleProxyConfig) {
        final SimpleProxyConfig config = (SimpleProxyConfig) proxyConfig;
        Logging.getLogger().debug("Using SimpleProxyConfig: " + config.getUrl());
        builder.addInterceptor(new ProxyInterceptor(clientDescription, config));
      } else if (proxyConfig instanceof HttpProxyConfig) {
        final HttpProxyConfig config = (HttpProxyConfig) proxyConfig;
        Logging.getLogger().debug("Using HttpProxyConfig: " + config.toProxy());
        builder.proxy(config.toProxy());

        // Authentication is optional; without an authenticator only the proxy address is set.
        final Authenticator authenticator = config.getAuthenticator();
        if (authenticator != null) {
          Logging.getLogger().debug("Proxy Authentication enabled");
          builder.proxyAuthenticator(authenticator);
        }
      }
    }
    return builder;
  }

  public OkHttpClient pushClient() {
    return newClientBuilder("PUSH_NOTIFICATIONS", 60000, 60000)
            .build();
  }

  public OkHttpClient stateSenderClient() {

    OkHttpClient.Builder builder =
            newClientBuilder("STATE_SENDER", 10000, 15000);

    // Caching is skipped when settings are null or caching is disabled. Otherwise responses are
    // cached in the "state" subfolder of the writable cache path.
    if (settings != null && !settings.isStateSenderCachingDisabled()) {

        builder.cache(new Cache(new File(settings.getWritableCachePath(),"state"), cacheSize));
    }

    return builder.build();
  }


  /**
   * Application interceptor that sends each request to the URL the SimpleProxyConfig builds from
   * the original URL. It keeps the original headers, method, body, cache control and tag.
   */
  final class ProxyInterceptor implements Interceptor {

    private final SimpleProxyConfig proxyConfig;
    private final String            tag;

    private ProxyInterceptor(String tag, SimpleProxyConfig proxyConfig) {
      this.tag = tag;
      this.proxyConfig = proxyConfig;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
      // Built only by newClientBuilder after an instanceof check, so proxyConfig is non-null
      // there. The else branch passes the request on unchanged.
      if (proxyConfig != null) {
        final Request originalRequest = chain.request();
        final URL originalUrl = originalRequest.url().url();
        final URL simpleProxyUrl = proxyConfig.buildSimpleProxyURL(originalUrl);

        Request.Builder builder = new Request.Builder();
        builder.url(simpleProxyUrl)
                .headers(originalRequest.headers())
                .method(originalRequest.method(), originalRequest.body())
                .cacheControl(originalRequest.cacheControl())
                .tag(originalRequest.tag());
        final Request proxiedRequest = builder.build();

        Logging.getLogger().debug("[" + tag + "] proxying " + originalUrl);
        return chain.proceed(proxiedRequest);
      } else {
        Logging.getLogger().debug("[" + tag + "] NOT proxying " + chain.request().url());
        return chain.proceed(chain.request());
      }
    }
  }
}
