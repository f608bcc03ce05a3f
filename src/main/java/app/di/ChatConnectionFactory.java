/*
 * Binds the ChatConnection interface to WebSocketConnection through ServiceModule. get() takes a
 * connection from its provider and passes it to provideChatConnection, where
 * checkNotNullFromProvides throws instead of returning null.
 */
package app.di;

import app.socket.WebSocketConnection;
import chat.connection.ChatConnection;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Exposes WebSocketConnection as ChatConnection; a new connection is pulled from the provider on
 * each get().
 */
public final class ChatConnectionFactory implements Factory<ChatConnection> {
    private final ServiceModule module;

    private final Provider<WebSocketConnection> webSocketConnectionProvider;

    public ChatConnectionFactory(ServiceModule module, Provider<WebSocketConnection> webSocketConnectionProvider) {
        this.module = module;
        this.webSocketConnectionProvider = webSocketConnectionProvider;
    }

    @Override
    public ChatConnection get() {
        return provideChatConnection(module, webSocketConnectionProvider.get());
    }

    /**
     * Same as the constructor; no scoping is added here, so any sharing of one connection depends
     * on the provider passed in.
     */
    public static ChatConnectionFactory create(ServiceModule module,
            Provider<WebSocketConnection> webSocketConnectionProvider) {
        return new ChatConnectionFactory(module, webSocketConnectionProvider);
    }

    /**
     * Public and static, so it can be called with a connection obtained without a factory
     * instance.
     */
    public static ChatConnection provideChatConnection(ServiceModule instance,
            WebSocketConnection impl) {
        return Preconditions.checkNotNullFromProvides(instance.provideChatConnection(impl));
    }
}
