package app.socket;

import javax.inject.Provider;
import app.socket.client.WebSocketClient;
import app.socket.credentials.CredentialStore;

/**
 * Builds each connection with a fresh socket and credentials from the providers.
 */
public final class WebSocketConnectionFactory implements Provider<WebSocketConnection> {
    private final Provider<WebSocketClient> socketProvider;
    private final Provider<CredentialStore> credentialsProvider;

    public WebSocketConnectionFactory(Provider<WebSocketClient> socketProvider, Provider<CredentialStore> credentialsProvider) {
        this.socketProvider = socketProvider;
        this.credentialsProvider = credentialsProvider;
    }

    public static WebSocketConnectionFactory create(Provider<WebSocketClient> socketProvider, Provider<CredentialStore> credentialsProvider) {
        return new WebSocketConnectionFactory(socketProvider, credentialsProvider);
    }

    @Override
    public WebSocketConnection get() {
        WebSocketConnection instance = new WebSocketConnection();
        // Both injections must happen before connect, which returns early without a socket.
        ConnectionInjector.injectSocket(instance, socketProvider.get());
        ConnectionInjector.injectCredentials(instance, credentialsProvider.get());
        return instance;
    }
}
