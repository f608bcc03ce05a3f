package app.socket;

import app.socket.client.WebSocketClient;
import app.socket.credentials.CredentialStore;

/**
 * Sets package-private fields directly, bypassing the constructor.
 */
public final class ConnectionInjector {
    public static void injectCredentials(WebSocketConnection instance, CredentialStore credentials) {
        instance.credentials = credentials;
    }

    public static void injectSocket(WebSocketConnection instance, WebSocketClient socket) {
        instance.socket = socket;
    }
}
