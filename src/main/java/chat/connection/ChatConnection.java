/*
 * Contract of one chat connection as ChatApi and the request queue use it. It exposes its socket,
 * state and listener so callers can check the link before sending, and it offers an immediate
 * close and a delayed close.
 */
package chat.connection;

import app.socket.client.SocketListener;
import app.socket.client.WebSocketClient;
import chat.ChatApi;

/**
 * One agent session link to the chat server. init() wires the request API, the pending-request
 * queue and the listener; connect() opens the link to a host; frames are sent with send() while
 * the state is CONNECTED.
 */
public interface ChatConnection {

    void connect(String host);

    void init(ChatApi chatApi, RequestQueue queue, ConnectionListener listener);

    ChatApi getChatApi();

    /**
     * Detaches at once and closes the underlying socket after the given delay.
     */
    void disconnectAfter(long millis);

    /**
     * Takes no delay, unlike disconnectAfter.
     */
    void disconnect();

    /**
     * Takes no arguments and returns nothing; any result of the ping arrives through the listener.
     */
    void keepAlive();

    ConnectionListener getListener();

    SocketListener.ConnectionState getState();

    void send(String payload);

    /**
     * The socket this connection runs on, or null once it has been dropped.
     */
    WebSocketClient getSocket();
}
