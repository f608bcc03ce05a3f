/*
 * Exception carrying a socket error and its category; its message reads like "IO_ERROR (error
 * text)".
 */
package chat.connection;

import app.socket.client.SocketError;

/**
 * A failure of the socket under a {@link ChatConnection}; it ends the connection.
 */
public class ConnectionFailure extends Exception {

    public enum ErrorType {
        CONNECTION_ERROR, PAYLOAD_ERROR, IO_ERROR
    }

    public ConnectionFailure(SocketError error, ErrorType type) {
        super(type + " (" + error + ")");
    }
}
