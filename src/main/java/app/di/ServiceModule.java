package app.di;

import app.http.DefaultRequestFactory;
import app.http.RequestFactory;
import app.socket.WebSocketConnection;
import chat.helper.ChatHelper;
import chat.helper.ChatHelperImpl;
import chat.helper.EventSink;
import chat.helper.EventSinkImpl;
import connection.ChatConnection;
import serialization.Serializer;
import websocket.WebSocketClient;

/**
 * Binds service-side interfaces to their implementations; most methods return the argument
 * unchanged.
 */
public class ServiceModule {
    /**
     * Every call returns a new DefaultRequestFactory.
     */
    RequestFactory provideSessionStore() {
        return new DefaultRequestFactory();
    }

    ChatHelper provideEventSource(ChatHelperImpl impl) {
        return impl;
    }

    EventSink provideEventSink(EventSinkImpl impl) {
        return impl;
    }

    ChatConnection provideQueue(WebSocketConnection impl) {
        return impl;
    }

    WebSocketClient provideSerializer(Serializer impl) {
        return impl;
    }
}
