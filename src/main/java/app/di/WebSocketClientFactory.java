/*
 * Factory binding WebSocketClient through ServiceModule: get() asks okHttpWebSocketClientProvider
 * for an OkHttpWebSocketClient, and the static provideWebSocketClient hands it to the module. If
 * that provider is an OkHttpWebSocketClientFactory, each call here starts from a new socket client
 * with its own socket state.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.socket.client.OkHttpWebSocketClient;
import app.socket.client.WebSocketClient;

/**
 * Adapts an OkHttpWebSocketClient to WebSocketClient; the OkHttp client is resolved from its provider on each
 * get().
 */
public final class WebSocketClientFactory implements Factory<WebSocketClient> {
    private final ServiceModule module;

    private final Provider<OkHttpWebSocketClient> okHttpWebSocketClientProvider;

    public WebSocketClientFactory(ServiceModule module, Provider<OkHttpWebSocketClient> okHttpWebSocketClientProvider) {
        this.module = module;
        this.okHttpWebSocketClientProvider = okHttpWebSocketClientProvider;
    }

    @Override
    public WebSocketClient get() {
        // The module receives the impl fetched for this call, and whatever it returns must be
        // non-null.
        return provideWebSocketClient(module, okHttpWebSocketClientProvider.get());
    }

    public static WebSocketClientFactory create(ServiceModule module,
            Provider<OkHttpWebSocketClient> okHttpWebSocketClientProvider) {
        return new WebSocketClientFactory(module, okHttpWebSocketClientProvider);
    }

    /**
     * A null from the module fails here with an exception.
     */
    public static WebSocketClient provideWebSocketClient(ServiceModule instance, OkHttpWebSocketClient impl) {
        return Preconditions.checkNotNullFromProvides(instance.provideWebSocketClient(impl));
    }
}
