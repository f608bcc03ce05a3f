/*
 * Declares the socket operations callers use, with OkHttpWebSocketClient as the implementation;
 * results come back through SocketListener rather than return values.
 */
package app.socket.client;

/**
 * One WebSocket at a time: open it on a URL, send text frames, close it. Everything the socket
 * receives or goes through is reported to the listener.
 */
public interface WebSocketClient {

    void open(String url);

    void send(String message);

    void disconnect();

    /**
     * A null listener detaches the caller; later events are then dropped.
     */
    void setListener(SocketListener listener);
}
