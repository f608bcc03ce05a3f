/*
 * Supplies WebSocketConnection instances wired through ConnectionInjector; the static create is an
 * alternative to calling the constructor.
 */
package app.socket;

import javax.inject.Provider;
import app.socket.client.WebSocketClient;
import app.socket.credentials.KeepAliveScheduler;

/**
 * Builds each connection with a fresh socket and keep-alive scheduler from the providers.
 */
public final class WebSocketConnectionFactory implements Provider<WebSocketConnection> {
    private final Provider<WebSocketClient> socketProvider;
    private final Provider<KeepAliveScheduler> keepAliveSchedulerProvider;

    /**
     * Keeps the providers rather than instances, so every get call can draw a new socket and
     * scheduler.
     */
    public WebSocketConnectionFactory(Provider<WebSocketClient> socketProvider, Provider<KeepAliveScheduler> keepAliveSchedulerProvider) {
        this.socketProvider = socketProvider;
        this.keepAliveSchedulerProvider = keepAliveSchedulerProvider;
    }

    public static WebSocketConnectionFactory create(Provider<WebSocketClient> socketProvider, Provider<KeepAliveScheduler> keepAliveSchedulerProvider) {
        return new WebSocketConnectionFactory(socketProvider, keepAliveSchedulerProvider);
    }

    @Override
    public WebSocketConnection get() {
        // Both fields are set before the connection is returned, because connect does nothing
        // without a socket and the keep-alive and disconnect paths call the scheduler.
        WebSocketConnection instance = new WebSocketConnection();
        ConnectionInjector.injectSocket(instance, socketProvider.get());
        ConnectionInjector.injectKeepAliveScheduler(instance, keepAliveSchedulerProvider.get());
        return instance;
    }
}
