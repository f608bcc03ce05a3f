/*
 * Callback interface through which a WebSocketClient pushes frames, errors and state changes back
 * to its owner instead of returning them.
 */
package app.socket.client;

/**
 * Receives what a {@link WebSocketClient} sees on the wire: every frame as raw bytes (text frames
 * UTF-8 encoded), transport failures, and each change of the socket state. Callbacks arrive on the
 * client's own thread.
 */
public interface SocketListener {

    void onMessage(WebSocketClient client, byte[] bytes);

    /**
     * In OkHttpWebSocketClient a failure ends the socket without a CLOSED state, so this is the
     * final event for it.
     */
    void onError(WebSocketClient client, SocketError error);

    void onStateChanged(WebSocketClient client, ConnectionState newState);

    /**
     * Life cycle of one socket: CONNECTING until the handshake completes, CONNECTED while frames
     * flow, CLOSING once either side started the close, CLOSED at the end.
     */
    enum ConnectionState {
        CONNECTING, CONNECTED, CLOSING, CLOSED
    }
}
