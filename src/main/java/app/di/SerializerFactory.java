package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.socket.client.OkHttpWebSocketClient;
import app.socket.client.WebSocketClient;

/**
 * Adapts an OkHttpWebSocketClient to WebSocketClient; the serializer is resolved from its provider on each
 * get().
 */
public final class SerializerFactory implements Factory<WebSocketClient> {
    private final ServiceModule module;

    private final Provider<OkHttpWebSocketClient> serializerProvider;

    public SerializerFactory(ServiceModule module, Provider<OkHttpWebSocketClient> serializerProvider) {
        this.module = module;
        this.serializerProvider = serializerProvider;
    }

    @Override
    public WebSocketClient get() {
        return provideSerializer(module, serializerProvider.get());
    }

    public static SerializerFactory create(ServiceModule module,
            Provider<OkHttpWebSocketClient> serializerProvider) {
        return new SerializerFactory(module, serializerProvider);
    }

    /**
     * A null from the module fails here with an exception.
     */
    public static WebSocketClient provideSerializer(ServiceModule instance, OkHttpWebSocketClient impl) {
        return Preconditions.checkNotNullFromProvides(instance.provideWebSocketClient(impl));
    }
}
