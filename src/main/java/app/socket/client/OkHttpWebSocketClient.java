/*
 * Adapts OkHttp's WebSocket to WebSocketClient. open() cancels any previous socket, reports
 * CONNECTING and starts a new socket whose events go to a fresh Callbacks. A Callbacks forwards
 * events to the SocketListener only while it is still the current instance, so cancelled or
 * disconnected sockets go silent. The volatile fields are shared between the thread that calls
 * open, send and disconnect and OkHttp's threads, which deliver the callbacks. errorCodeFor turns
 * OkHttp failures into SocketError codes.
 */
package app.socket.client;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLException;

import app.support.Logger;
import app.support.LoggerFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * {@link WebSocketClient} on OkHttp's WebSocket. Each open() starts a new socket on the shared
 * OkHttpClient; callbacks from a socket that has since been replaced or closed are dropped.
 * TLS trust is the client's (for a plain JVM, the javax.net.ssl.trustStore system properties).
 */
public class OkHttpWebSocketClient implements WebSocketClient {

    private static final Logger logger = LoggerFactory.getLogger(OkHttpWebSocketClient.class);
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** Normal closure, RFC 6455 section 7.4.1. */
    private static final int CLOSE_NORMAL = 1000;

    private final OkHttpClient httpClient;
    private volatile SocketListener listener;
    /**
     * Null before the first open() and after disconnect(), a close or a failure; send() then only
     * logs.
     */
    private volatile WebSocket webSocket;
    /** Callbacks of the socket opened last; events from any other are dropped. */
    private volatile Callbacks current;

    public OkHttpWebSocketClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public void open(String url) {
        WebSocket old = webSocket;
        if (old != null) {
            // cancel() drops the old connection without a close handshake; its later callbacks are
            // ignored once current points at the new Callbacks.
            old.cancel();
        }
        Request request = new Request.Builder().url(url).build();
        logger.debug("Opening socket to %s", url);
        // Reported synchronously on the caller's thread, before the new socket exists.
        notifyState(SocketListener.ConnectionState.CONNECTING);
        Callbacks callbacks = new Callbacks();
        // Set before newWebSocket, so events that arrive before webSocket is assigned are still
        // accepted.
        current = callbacks;
        webSocket = httpClient.newWebSocket(request, callbacks);
    }

    @Override
    public void send(String message) {
        WebSocket socket = webSocket;
        if (socket == null) {
            logger.warn("Send on a socket that is not open");
            return;
        }
        // False means the socket is closing or its outgoing buffer is full; the frame is lost and
        // the close or failure that follows is reported as usual.
        if (!socket.send(message)) {
            logger.warn("Socket refused an outgoing frame");
        }
    }

    @Override
    public void disconnect() {
        WebSocket socket = webSocket;
        // Both fields are cleared before closing, so this socket's closing, closed and failure
        // callbacks are ignored; the listener gets no CLOSED for a disconnect.
        webSocket = null;
        current = null;
        if (socket != null) {
            // A socket that can no longer start a graceful close is dropped at once.
            if (!socket.close(CLOSE_NORMAL, null)) {
                // cancel() releases the connection immediately, and because current is already
                // null its failure callback is ignored.
                socket.cancel();
            }
        }
    }

    @Override
    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    private void notifyState(SocketListener.ConnectionState state) {
        // Copied to a local so that a concurrent setListener(null) between the check and the call
        // cannot throw.
        SocketListener l = listener;
        if (l != null) {
            l.onStateChanged(this, state);
        }
    }

    /**
     * The order of the checks matters: a non-null response wins over the exception type, and
     * ProtocolException is tested before the catch-all. For example, a ProtocolException whose
     * message contains "length" gives PAYLOAD_LENGTH_ERROR, and one with a null message gives
     * FORMAT_ERROR. A SocketTimeoutException, being an InterruptedIOException, gives
     * CONNECTION_ERROR.
     */
    static SocketError.ErrorCode errorCodeFor(Throwable t, Response response) {
        if (response != null) {
            // The server answered the upgrade request with something other than 101.
            return SocketError.ErrorCode.CONNECTION_ERROR;
        }
        if (t instanceof ProtocolException) {
            String message = t.getMessage();
            if (message != null && (message.contains("length") || message.contains("less than"))) {
                return SocketError.ErrorCode.PAYLOAD_LENGTH_ERROR;
            }
            return SocketError.ErrorCode.FORMAT_ERROR;
        }
        if (t instanceof ConnectException || t instanceof UnknownHostException
                || t instanceof SSLException || t instanceof InterruptedIOException) {
            return SocketError.ErrorCode.CONNECTION_ERROR;
        }
        if (t instanceof EOFException) {
            return SocketError.ErrorCode.READ_WRITE_ERROR;
        }
        if (t instanceof IllegalStateException) {
            return SocketError.ErrorCode.BAD_STATE_ERROR;
        }
        // Also reached by any other Throwable, including unchecked ones other than
        // IllegalStateException.
        return SocketError.ErrorCode.IO_ERROR;
    }

    private final class Callbacks extends WebSocketListener {

        private boolean isCurrent(WebSocket socket) {
            // Compares this Callbacks with current; the socket argument is not consulted, so the
            // identity of the listener object alone decides.
            return this == current;
        }

        private void drop() {
            // Re-checked so that a late close of an older socket cannot clear the fields of a
            // newer one opened meanwhile.
            if (this == current) {
                current = null;
                webSocket = null;
            }
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (!isCurrent(socket)) {
                return;
            }
            logger.debug("Socket open");
            notifyState(SocketListener.ConnectionState.CONNECTED);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            SocketListener l = listener;
            if (isCurrent(socket) && l != null) {
                l.onMessage(OkHttpWebSocketClient.this, text.getBytes(UTF_8));
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            SocketListener l = listener;
            if (isCurrent(socket) && l != null) {
                l.onMessage(OkHttpWebSocketClient.this, bytes.toByteArray());
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            if (!isCurrent(socket)) {
                return;
            }
            logger.debug("Socket closing by peer [%s] %s", code, reason);
            // After CLOSING, the handshake is answered by echoing the peer's code, with 1005
            // replaced by 1000. The peer sends 1005 when it gives no status, and that code may not
            // be sent in a close frame.
            notifyState(SocketListener.ConnectionState.CLOSING);
            // Completes the close handshake the peer started.
            socket.close(code == 1005 ? CLOSE_NORMAL : code, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (!isCurrent(socket)) {
                return;
            }
            logger.debug("Socket closed [%s] %s", code, reason);
            // Cleared before CLOSED is reported, so a send() made from the listener callback only
            // logs instead of reaching a closed socket.
            drop();
            notifyState(SocketListener.ConnectionState.CLOSED);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (!isCurrent(socket)) {
                return;
            }
            logger.debug("Socket failure: %s", t);
            // No CLOSED state follows a failure; onError is the last event the listener sees for
            // this socket.
            drop();
            SocketListener l = listener;
            if (l != null) {
                // t.getMessage() may be null; SocketError.toString then shows just the code.
                l.onError(OkHttpWebSocketClient.this, new SocketError(errorCodeFor(t, response), t.getMessage()));
            }
        }
    }
}
