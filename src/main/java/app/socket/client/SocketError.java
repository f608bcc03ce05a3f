/*
 * Value object pairing an ErrorCode with an optional message. OkHttpWebSocketClient builds it from
 * errorCodeFor and the throwable's message; only the code has a getter, and the message appears
 * only through toString.
 */
package app.socket.client;

/**
 * Describes a socket failure reported to {@link SocketListener#onError}: what kind of error it was
 * and the transport's own message for it.
 */
public final class SocketError {

    public enum ErrorCode {
        /** The socket could not be opened, or the handshake was refused. */
        CONNECTION_ERROR,
        /** The socket was used in a state that does not allow it. */
        BAD_STATE_ERROR,
        /** A frame broke the WebSocket framing rules. */
        FORMAT_ERROR,
        /** The stream ended while a frame was being read or written. */
        READ_WRITE_ERROR,
        /** A frame was larger than the protocol allows. */
        PAYLOAD_LENGTH_ERROR,
        /** Any other I/O failure. */
        IO_ERROR
    }

    private final ErrorCode errorCode;
    /**
     * Null when the underlying throwable had no message.
     */
    private final String message;

    public SocketError(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // For example, CONNECTION_ERROR with message "timeout" gives "CONNECTION_ERROR: timeout",
        // and a null message gives just "CONNECTION_ERROR".
        return errorCode + (message == null ? "" : ": " + message);
    }
}
