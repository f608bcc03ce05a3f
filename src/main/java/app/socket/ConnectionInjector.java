/*
 * Sets the package-private socket and keep-alive scheduler fields of a WebSocketConnection after
 * construction, as WebSocketConnectionFactory does.
 */
package app.socket;

import app.socket.client.WebSocketClient;
import app.socket.credentials.KeepAliveScheduler;

public final class ConnectionInjector {
    public static void injectKeepAliveScheduler(WebSocketConnection instance, KeepAliveScheduler keepAliveScheduler) {
        instance.keepAliveScheduler = keepAliveScheduler;
    }

    public static void injectSocket(WebSocketConnection instance, WebSocketClient socket) {
        instance.socket = socket;
    }
}
