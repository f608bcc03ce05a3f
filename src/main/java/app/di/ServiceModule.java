/*
 * Binds the service component's interfaces to their implementations. Each method except
 * provideRequestFactory returns its argument unchanged, so the component decides how the
 * implementation is built; provideRequestFactory makes a new DefaultRequestFactory on every call.
 */
package app.di;

import app.http.DefaultRequestFactory;
import app.http.RequestFactory;
import app.socket.WebSocketConnection;
import transport.TransportManager;
import transport.TransportManagerImpl;
import transport.PublicKeyFetcher;
import transport.PublicKeyFetcherImpl;
import chat.connection.ChatConnection;
import app.socket.client.OkHttpWebSocketClient;
import app.socket.client.WebSocketClient;

public class ServiceModule {
    RequestFactory provideRequestFactory() {
        return new DefaultRequestFactory();
    }

    TransportManager provideTransportManager(TransportManagerImpl impl) {
        return impl;
    }

    PublicKeyFetcher providePublicKeyFetcher(PublicKeyFetcherImpl impl) {
        return impl;
    }

    ChatConnection provideChatConnection(WebSocketConnection impl) {
        return impl;
    }

    WebSocketClient provideWebSocketClient(OkHttpWebSocketClient impl) {
        return impl;
    }
}
