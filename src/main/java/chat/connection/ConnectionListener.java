/*
 * Every method gets the source connection first, so one listener can serve several connections and
 * tell events from a stale connection apart from the current one's.
 */
package chat.connection;

import app.socket.client.SocketListener;

/**
 * Events of a {@link ChatConnection}: ready for credentials, failures, socket state changes and
 * the payload lines of each data frame.
 */
public interface ConnectionListener {

    /**
     * The server opened a new session on the link; the login is sent from here.
     */
    void onReady(ChatConnection source);

    void onError(ChatConnection source, Exception ex);

    void onStateChanged(ChatConnection source, SocketListener.ConnectionState state);

    void onMessages(ChatConnection source, String[] data);
}
