package chat.connection;

import app.socket.client.SocketFrame;

/**
 * A failure of the socket under a {@link ChatConnection}; it ends the connection.
 */
public class ConnectionFailure extends Exception {

    public enum ErrorType {
        CONNECTION_ERROR, PAYLOAD_ERROR, IO_ERROR
    }

    public ConnectionFailure(SocketFrame frame, ErrorType type) {
        super(type + " (" + frame + ")");
    }
}
