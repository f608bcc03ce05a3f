/*
 * Holds an HTTP proxy's host, port and optional credentials, and turns them into what an OkHttp
 * client needs: a Proxy from toProxy and, if credentials are set, an Authenticator from
 * getAuthenticator.
 */
package io.rollout.client;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import proxy.ProxyConfig;

public class HttpProxyConfig implements ProxyConfig {

    private String host;
    private int port;
    private String username;
    private String password;

    public HttpProxyConfig(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public Authenticator getAuthenticator() {
        // Both username and password must be non-null; otherwise null is returned.
        if (username != null && password != null) {
            return new Authenticator() {
                // Copies the challenged request and adds a Basic Proxy-Authorization header.
                public Request authenticate(Route route, Response response) throws IOException {
                    String credential = Credentials.basic(username, password);
                    return response.request().newBuilder()
                            .header("Proxy-Authorization", credential)
                            .build();
                }
            };
        }
        return null;
    }

    /**
     * InetSocketAddress resolves host here and rejects a port outside 0 to 65535.
     */
    public Proxy toProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }
}
