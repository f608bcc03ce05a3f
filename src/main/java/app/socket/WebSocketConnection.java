/*
 * Maintains one chat connection session. init supplies the chat API, request queue and listener,
 * connect opens the injected client at a generated URL, and the inner socket listener turns client
 * callbacks into listener calls. Incoming text frames update latency statistics and frame-loss
 * counts, then branch on their type to close, deliver messages, echo, start keep-alives or record
 * pings. Keep-alives chain through the scheduler while the state is CONNECTED. Both disconnect
 * paths detach the client first, so its later callbacks are ignored.
 */
package app.socket;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import app.socket.client.SocketError;
import app.socket.client.SocketListener;
import app.socket.client.SocketListener.ConnectionState;
import app.socket.client.WebSocketClient;
import app.socket.credentials.KeepAliveScheduler;
import app.support.Logger;
import app.support.LoggerFactory;
import chat.ChatApi;
import chat.connection.ChatConnection;
import chat.connection.ConnectionFailure;
import chat.connection.ConnectionListener;
import chat.connection.RequestQueue;

/**
 * Chat connection over a WebSocketClient. Frames are newline-separated text: local time, latency,
 * frame id, last seen id, type, then payload lines. The socket and keep-alive scheduler are set by
 * ConnectionInjector before connect runs.
 */
public class WebSocketConnection implements ChatConnection {
    private static final Logger logger = LoggerFactory.getLogger(WebSocketConnection.class);
    /**
     * Ends of the quality curve: a combined latency of 50 ms maps to a score of 100 and 1000 ms to
     * 0, on a tenth-power scale.
     */
    private static final double qualityCurveBase = Math.pow(50, 0.1d);
    private static final double qualityCurveRange = Math.pow(1000, 0.1d) - qualityCurveBase;
    private volatile ConnectionListener listener;

    volatile WebSocketClient socket;
    private ChatApi chatApi;
    private RequestQueue requestQueue;
    private String host;

    /**
     * smoothedLatency is the local estimate written into every outgoing frame; lastPeerLatency is
     * the latest value the server reported.
     */
    private double smoothedLatency = 0;
    private double lastPeerLatency = 0;
    private double combinedLatency;
    /**
     * Kept between 0 and 100, and recomputed only when both latencies are positive.
     */
    private double qualityScore;
    private double averageJitter = 0;
    /**
     * Id of the last received frame, echoed back in every outgoing frame.
     */
    private long lastFrameId = 0;
    private long lostFrameCount = 0;
    /**
     * Post-incremented in buildFrame, so the first outgoing frame carries id 0.
     */
    private long sentFrameCount = 0;
    private long createdAt = System.currentTimeMillis();
    KeepAliveScheduler keepAliveScheduler;

    /**
     * Every callback drops events once the state is CLOSED, or when they come from a client other
     * than the current socket, so a detached or replaced client can no longer drive this
     * connection.
     */
    private SocketListener socketListener = new SocketListener() {
        @Override
        public final void onMessage(WebSocketClient client, byte[] bytes) {
            if (state == ConnectionState.CLOSED || client == null || client != socket) {
                return;
            }
            // Two-byte frames whose big-endian type is 0 to 2 or 8 to 10 are swallowed; any other
            // two-byte frame falls through to text parsing.
            if (isControlFrame(bytes)) {
                ByteBuffer wrapped = ByteBuffer.wrap(bytes); // big-endian by default
                short type = wrapped.getShort();
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                        return;
                    case 8:
                    case 9:
                    case 10:
                        return;
                    default:
                        break;
                }
            }
            String text;
            try {
                text = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                logger.info("Error decoding frame, ignoring");
                return;
            }
            String[] parts = text.split("\\n");
            long serverTime = Long.parseLong(parts[0]);
            double peerLatency = Double.parseDouble(parts[1]);
            long receivedId = Long.parseLong(parts[2]);
            String frameType = parts[4];
            // Latency is updated for every parsed frame before its type is examined, aborts
            // included.
            updateLatency(System.currentTimeMillis(), serverTime, peerLatency);
            if ("a".equals(frameType)) {
                logger.debug("Socket abort signal from server");
                // If a disconnect has already detached the socket, the abort does nothing more.
                if (socket != null) {
                    cancelTimers();
                    state = ConnectionState.CLOSED;
                    client.disconnect();
                    if (client == socket) {
                        socket = null;
                    }
                    listener.onStateChanged(WebSocketConnection.this, state);
                }
                return;
            }
            if ("d".equals(frameType)) {
                // Data frames count toward loss tracking, and the payload lines from index 5 on go
                // to the listener as one array.
                recordFrame(receivedId);
                if (parts[5].equals("null")) {
                    logger.debug("<-- Received: Keep alive");
                }
                // If we haven't ditched the socket...
                if (socket != null) {
                    String[] frame = Arrays.copyOfRange(parts, 5, parts.length);
                    listener.onMessages(WebSocketConnection.this, frame);
                }
                return;
            }
            if ("e".equals(frameType)) {
                recordFrame(receivedId);
                // An e frame is answered with a null payload, which send wraps in a d frame.
                send("null");
                return;
            }
            if ("n".equals(frameType)) {
                logger.debug("New connection frame - looking for credentials");
                // New-connection frame resets the sequence base without counting losses, then
                // stores the keep-alive interval from line 5.
                lastFrameId = receivedId;
                keepAliveScheduler.setInterval(Long.parseLong(parts[5]));
                // scheduleKeepAlive does nothing unless the state is already CONNECTED.
                scheduleKeepAlive();
                listener.onReady(WebSocketConnection.this);
                return;
            }
            if ("p".equals(frameType)) {
                logger.debug("Server ping [p] received");
                recordFrame(receivedId);
                return;
            }
            logger.debug("[NOT REC]: [%s]", frameType);
        }

        @Override
        public final void onError(WebSocketClient client, SocketError error) {
            if (state == ConnectionState.CLOSED || client == null || client != socket) {
                return;
            }
            // Error codes outside the listed cases leave the type null.
            ConnectionFailure.ErrorType type = null;
            switch (error.getErrorCode()) {
                case CONNECTION_ERROR:
                case BAD_STATE_ERROR:
                    type = ConnectionFailure.ErrorType.CONNECTION_ERROR;
                    break;
                case FORMAT_ERROR:
                case READ_WRITE_ERROR:
                case PAYLOAD_LENGTH_ERROR:
                    type = ConnectionFailure.ErrorType.PAYLOAD_ERROR;
                    break;
                case IO_ERROR:
                    type = ConnectionFailure.ErrorType.IO_ERROR;
                    break;
            }
            // The listener is read once, so the same instance receives the error after the client
            // is disconnected.
            ConnectionListener listener = WebSocketConnection.this.listener;
            client.disconnect();
            // Marking the connection CLOSED before notifying makes any further callbacks from this
            // client return early.
            state = ConnectionState.CLOSED;
            listener.onError(WebSocketConnection.this, new ConnectionFailure(error, type));
        }

        @Override
        public final void onStateChanged(WebSocketClient client, ConnectionState newState) {
            if (state == ConnectionState.CLOSED || client == null || client != socket) {
                return;
            }
            // CLOSED also disconnects the client and stops keep-alives, and CLOSING only stops
            // keep-alives. Any other state is simply recorded and forwarded.
            switch (newState) {
                case CLOSED:
                    logger.verbose("State update: Socket CLOSED");
                    cancelTimers();
                    client.disconnect();
                    break;
                case CLOSING:
                    cancelTimers();
                    break;
            }
            state = newState;
            listener.onStateChanged(WebSocketConnection.this, state);
        }
    };

    private void updateLatency(long localTime, long serverTime, double peerLatency) {
        // The local arrival time minus the server send time, so the value also contains any clock
        // offset between the two sides.
        long lastPingLatency = localTime - serverTime;
        long weight = 1 / (1 + Math.max(0, localTime - createdAt) / (15 * 60 * 1000L / 20L));
        if (smoothedLatency > 0d) {
            smoothedLatency = (lastPingLatency * (1 - weight)) + (smoothedLatency * weight);
        } else {
            smoothedLatency = lastPingLatency;
        }
        lastPeerLatency = peerLatency;
        if (smoothedLatency <= 0d || peerLatency <= 0d) {
            return;
        }
        combinedLatency = smoothedLatency + peerLatency;
        // Example: a combined latency of 200 ms gives 200^0.1 ≈ 1.699. With 50^0.1 ≈ 1.479 and a
        // range of ≈ 0.517, the ratio is ≈ 0.426, so the score is floor(57.4) = 57.
        qualityScore = Math.floor((1 - ((Math.pow(combinedLatency, 0.1d) - qualityCurveBase) / qualityCurveRange)) * 100);
        // Clamping keeps latencies under 50 ms at 100 and those over 1000 ms at 0.
        qualityScore = Math.min(100, Math.max(0, qualityScore));
        // The sample is how far this ping's latency sits from half the combined latency. New
        // samples are weighted 0.1, and while the average is not positive each sample replaces it
        // outright.
        double jitterSample = lastPingLatency - (combinedLatency / 2d);
        if (this.averageJitter > 0d) {
            this.averageJitter = (jitterSample * 0.1d) + (this.averageJitter * 0.9d);
        } else {
            this.averageJitter = jitterSample;
        }
    }

    private boolean isControlFrame(byte[] message) {
        // Only the length decides; every two-byte message is checked as a control frame.
        return message.length == 2;
    }

    private void recordFrame(long id) {
        // Ids are expected to rise by one. For example, a last id of 5 and an incoming 8 counts 2
        // lost frames, and lastFrameId then becomes 8.
        if ((lastFrameId + 1) != id) {
            long lost = id - (lastFrameId + 1);
            logger.debug("Lost frames: %s", lost);
            lostFrameCount += lost;
        }
        lastFrameId = id;
    }

    /**
     * Header lines are written in the same order onMessage reads them, and the payload is appended
     * with no trailing newline.
     */
    private String buildFrame(String firstLines, String type) {
        StringBuilder builder = new StringBuilder();
        builder.append(System.currentTimeMillis());
        builder.append("\n");
        builder.append(smoothedLatency);
        builder.append("\n");
        builder.append(sentFrameCount++);
        builder.append("\n");
        builder.append(lastFrameId);
        builder.append("\n");
        if (type == null) {
            builder.append("d");
        } else {
            builder.append(type);
        }
        builder.append("\n");
        builder.append(firstLines);
        return builder.toString();
    }

    private static final String BASE62_ALPHABET = "+-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Each character is drawn independently from the alphabet with a SecureRandom, so the path
     * differs on every connection attempt.
     */
    private String randomToken(int length) {
        Random random = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            buf.append(BASE62_ALPHABET.charAt(random.nextInt(BASE62_ALPHABET.length())));
        }
        return buf.toString();
    }

    /**
     * A host with no colon gets port 443 appended, and a host that already names a port is used as
     * is. A 16-character random token then ends the path.
     */
    private String buildUrl() {
        String actualHost = host;
        if (!actualHost.contains(":")) {
            actualHost += ":443";
        }
        String random = randomToken(16);
        return "wss://" + actualHost
                + "/s/d/ws/" + random;
    }

    private void scheduleKeepAlive() {
        if (state != ConnectionState.CONNECTED) {
            return;
        }
        keepAliveScheduler.schedule(this);
    }

    private void cancelTimers() {
        keepAliveScheduler.cancel();
    }

    /**
     * Starts as CONNECTING; only client callbacks and the disconnect methods change it.
     */
    private ConnectionState state = ConnectionState.CONNECTING;

    public WebSocketConnection() {
        // intentionally empty
    }

    /**
     * Connects to the given host, on port 443 unless the host names a port
     *
     * @param host host to request connection to
     */
    @Override
    public void connect(String host) {
        // A local copy stops the volatile field from changing mid-call. Without an injected
        // socket, connect does nothing at all.
        WebSocketClient socket = this.socket;
        if (socket != null) {
            logger.debug("Connect requested");
            // Save the host for URL building
            this.host = host;
            // Attach to current session
            chatApi.init(this, requestQueue);
            // Build the connection URL
            socket.setListener(socketListener);
            socket.open(buildUrl());
        }
    }

    @Override
    public void init(ChatApi chatApi, RequestQueue queue, ConnectionListener listener) {
        // Null arguments keep the earlier values, so init can update one collaborator at a time.
        if (chatApi != null) {
            this.chatApi = chatApi;
        }
        if (queue != null) {
            this.requestQueue = queue;
        }
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public ChatApi getChatApi() {
        return chatApi;
    }

    /**
     * Runs on its own thread so the caller is not blocked for the delay. An interrupt ends the
     * wait early, and the socket is still disconnected.
     */
    private static final class DelayedDisconnect implements Runnable {
        private final long delayMillis;
        private final WebSocketClient socketToClose;


        public DelayedDisconnect(long delayMillis, WebSocketClient socketToClose) {
            this.delayMillis = delayMillis;
            this.socketToClose = socketToClose;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignore) {
            }
            socketToClose.disconnect();
        }
    }

    /**
     * The socket field is cleared before the delay, so callbacks from the old client are ignored
     * and send refuses to write while it waits to close. A repeated call finds no socket and a
     * CLOSED state, and returns.
     */
    @Override
    public final void disconnectAfter(long millis) {
        cancelTimers();
        WebSocketClient old = socket;
        socket = null;
        if (old == null && state == ConnectionState.CLOSED) {
            return;
        }
        logger.verbose("WebIO detatching and disconnecting after %sms", millis);
        state = ConnectionState.CLOSED;
        if (old != null) {
            new Thread(new DelayedDisconnect(millis, old)).start();
        }
    }

    /**
     * Same detach-then-close order as disconnectAfter, but the old client is closed on the calling
     * thread.
     */
    @Override
    public final void disconnect() {
        cancelTimers();
        WebSocketClient old = socket;
        socket = null;
        if (old == null && state == ConnectionState.CLOSED) {
            return;
        }
        logger.verbose("WebIO disconnecting now");
        state = ConnectionState.CLOSED;
        if (old != null) {
            old.disconnect();
        }
    }

    /**
     * Each keep-alive schedules the next one, so the chain stops as soon as the state leaves
     * CONNECTED.
     */
    @Override
    public void keepAlive() {
        if (state != ConnectionState.CONNECTED) {
            return;
        }
        logger.verbose("Sending keep alive");
        send("null");
        keepAliveScheduler.schedule(this);
    }

    @Override
    public ConnectionListener getListener() {
        return listener;
    }

    @Override
    public WebSocketClient getSocket() {
        return socket;
    }

    @Override
    public final ConnectionState getState() {
        return state;
    }

    @Override
    public final void send(String payload) {
        // Nothing is sent without a socket and a CONNECTED state, and a null payload is logged but
        // never sent.
        WebSocketClient socket = this.socket;
        if (socket == null || state != ConnectionState.CONNECTED) {
            logger.warn("Send requested while not connected");
            return;
        }
        logger.debug(" --> Send: %s", payload);
        if (payload != null) {
            // deliver the message
            socket.send(buildFrame(payload, "d"));
        }
    }
}
