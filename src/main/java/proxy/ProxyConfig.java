package proxy;

/**
 * Proxy settings for the SDK's HTTP clients; HttpClientFactory handles the SimpleProxyConfig and
 * HttpProxyConfig kinds.
 */
public interface ProxyConfig {
}
