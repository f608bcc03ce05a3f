/*
 * Robolectric tests that play the server side of a WebSocketConnection through a fake socket.
 * Frames are newline-separated fields, with a type letter in the fifth field and payload lines
 * after it. The setup wires a RequestMonitor that dispatches inline, a ChatRequestSender and the
 * chat model's parser. One received frame therefore travels from the socket listener to the
 * connection listener and the model and, for replies, on to the request's callback. Callbacks and
 * the monitor's response listeners both feed queues, which the tests poll with timeouts instead of
 * reading them at once.
 */
package app.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zopim.ZopimApp;
import com.zopim.model.ChatModel;
import com.zopim.model.ServerResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.socket.client.SocketError;
import app.socket.client.SocketListener;
import app.socket.client.SocketListener.ConnectionState;
import app.socket.client.WebSocketClient;
import app.socket.credentials.KeepAliveScheduler;
import chat.ChatCommand;
import chat.ResponseCallback;
import chat.connection.ChatConnection;
import chat.connection.ConnectionListener;
import chat.connection.PendingRequest;
import chat.connection.ResponseListener;

/** The socket framing of WebSocketConnection and the request/reply matching of RequestMonitor. */
@RunWith(RobolectricTestRunner.class)
public class SocketFramingTest {

    /** The client side of the socket: keeps what the app sends; the test plays the server. */
    static class Socket implements WebSocketClient {
        /**
         * Last URL passed to open, checked against the expected wss pattern.
         */
        String url;
        /**
         * The listener WebSocketConnection registers. The tests call it directly to feed in
         * frames, state changes and errors.
         */
        SocketListener listener;
        final List<String> sent = new ArrayList<>();
        /**
         * Set once the connection closes this socket, as on an abort frame or a socket error.
         */
        boolean closed;

        @Override public void open(String url) { this.url = url; }
        @Override public void send(String message) { sent.add(message); }
        @Override public void disconnect() { closed = true; }
        @Override public void setListener(SocketListener listener) { this.listener = listener; }

        /**
         * Frames are delivered as UTF-8 bytes, the form onMessage takes.
         */
        void receive(String frame) {
            listener.onMessage(this, frame.getBytes(StandardCharsets.UTF_8));
        }

        /** The payload line of the last frame the app sent. */
        JSONObject lastPayload() throws Exception {
            // Outgoing frames put their first payload line in the sixth newline-separated field,
            // the same layout as the frames the tests build.
            String[] parts = sent.get(sent.size() - 1).split("\n");
            return new JSONObject(parts[5]);
        }
    }

    private final Socket socket = new Socket();
    private final List<String> events = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();
    private final LinkedBlockingQueue<ServerResponse> replies = new LinkedBlockingQueue<>();
    /** What the session's response listeners hear: every reply and every expiry, with its request. */
    private final LinkedBlockingQueue<PendingRequest> heard = new LinkedBlockingQueue<>();
    /**
     * Interval the connection handed to the keep-alive scheduler, taken from the handshake frame's
     * payload.
     */
    private long keepAliveMs;
    private WebSocketConnection connection;
    private ChatRequestSender sender;
    private RequestMonitor monitor;

    private final ResponseCallback callback = new ResponseCallback() {
        @Override public void onSuccess(ServerResponse response) { replies.add(response); }
        @Override public void onFailure(ServerResponse response) { replies.add(response); }
    };

    @Before
    public void connect() {
        ChatModel model = ((ZopimApp) RuntimeEnvironment.getApplication()).getChatModel();
        monitor = new RequestMonitor();
        // Each dispatched task runs on the thread that hands it over, so callbacks can fire inside
        // socket.receive.
        monitor.dispatcher = Runnable::run;
        monitor.setResponseListeners(List.of(new ResponseListener() {
            @Override public void onSuccess(ServerResponse response, PendingRequest request) { heard.add(request); }
            @Override public void onFailure(ServerResponse response, PendingRequest request) {
                // Timeouts are copied into replies from here so the expiry test can poll for one.
                // Other outcomes are left to the request's own callback.
                if (response.getStatus() == ServerResponse.Status.TIMEOUT) {
                    replies.add(response);
                }
                heard.add(request);
            }
        }));
        // The model's parsed replies go to the monitor, which holds the pending requests.
        model.setResponseListener(monitor);
        connection = new WebSocketConnection();
        // Set before init, so connect uses the fake socket and the recording scheduler.
        connection.socket = socket;
        // Only records the interval and each scheduling call, so no real timer runs during the
        // tests.
        connection.keepAliveScheduler = new KeepAliveScheduler() {
            @Override public void register() { }
            @Override public void setInterval(long ms) { keepAliveMs = ms; }
            @Override public void schedule(WebSocketConnection c) { events.add("keep-alive scheduled"); }
            @Override public void cancel() { }
        };
        sender = new ChatRequestSender();
        connection.init(sender, monitor, new ConnectionListener() {
            @Override public void onReady(ChatConnection source) { events.add("ready"); }
            @Override public void onError(ChatConnection source, Exception ex) { events.add("error"); }
            @Override public void onStateChanged(ChatConnection source, ConnectionState state) { events.add(state.name()); }
            // Each batch goes both into the list for inspection and to the model, which is where
            // replies get parsed.
            @Override public void onMessages(ChatConnection source, String[] data) {
                messages.add(data);
                model.parse(data);
            }
        });
        // Connects to a bare host; the fake socket then reports CONNECTED itself, as an opened
        // socket would.
        connection.connect("chat.test");
        socket.listener.onStateChanged(socket, ConnectionState.CONNECTED);
    }

    @Test
    public void framesAreParsedAndAnswered() throws Exception {
        // The URL adds wss, port 443 and a path that ends in 16 characters from the class shown.
        assertTrue(socket.url, socket.url.matches("wss://chat\\.test:443/s/d/ws/[-+0-9A-Za-z]{16}"));

        // Handshake frame of type n, whose payload is the keep-alive interval in ms. Ready is
        // reported only after it, following CONNECTED and the keep-alive scheduling.
        socket.receive("1700000000000\n0\n40\n0\nn\n15000");
        assertEquals(15000, keepAliveMs);
        assertEquals(List.of("CONNECTED", "keep-alive scheduled", "ready"), events);

        // Data frame of type d: each payload line is one message, and both lines reach onMessages
        // together in one array.
        socket.receive(System.currentTimeMillis() + "\n2.5\n41\n0\nd\n{\"path\":\"a\"}\n{\"path\":\"b\"}");
        assertArrayEquals(new String[] {"{\"path\":\"a\"}", "{\"path\":\"b\"}"}, messages.get(0));

        // an echo probe is answered with a keep-alive data frame that names the last frame seen
        socket.receive(System.currentTimeMillis() + "\n0\n42\n0\ne");
        String[] echo = socket.sent.get(0).split("\n");
        // The reply's own counter starts at 0, the next field repeats 42 from the probe, and the
        // payload is the literal null.
        assertEquals(List.of("0", "42", "d", "null"), List.of(echo[2], echo[3], echo[4], echo[5]));
        connection.send("{\"__type\":\"x\"}");
        // The next outgoing frame carries counter 1, so every sent frame takes the next number,
        // keep-alive or not.
        assertEquals("1", socket.sent.get(1).split("\n")[2]);

        // two-byte binary control frames and frames of a replaced socket are dropped
        socket.listener.onMessage(socket, new byte[] {0, 1});
        socket.listener.onMessage(new Socket(), "1\n0\n43\n0\nd\n{}".getBytes(StandardCharsets.UTF_8));
        // Still only the earlier data frame, so neither of the two frames was passed on.
        assertEquals(1, messages.size());

        // abort: the socket is closed and nothing more goes out
        socket.receive(System.currentTimeMillis() + "\n0\n44\n0\na");
        assertTrue(socket.closed);
        assertEquals(ConnectionState.CLOSED, connection.getState());
        assertEquals("CLOSED", events.get(events.size() - 1));
        // Sending after the abort adds nothing, so the echo reply and the one payload frame remain
        // the only frames sent.
        connection.send("{}");
        assertEquals(2, socket.sent.size());
    }

    @Test
    public void socketFailureIsReportedAsClosed() {
        // The error event is the last one heard, so no state event follows it.
        socket.listener.onError(socket, new SocketError(SocketError.ErrorCode.CONNECTION_ERROR, "refused"));
        assertEquals("error", events.get(events.size() - 1));
        assertTrue(socket.closed);
        assertEquals(ConnectionState.CLOSED, connection.getState());
    }

    @Test
    public void repliesAreMatchedToTheirRequestById() throws Exception {
        // Handshake first, so the connection is ready before any request goes out.
        socket.receive("1\n0\n1\n0\nn\n15000");
        // Requests leave at once only after the session is loaded; the queued-request test covers
        // the other case.
        sender.setSessionLoaded(true);
        sender.banVisitor("visitor:1", "spam", null, callback);
        long id = socket.lastPayload().getLong("__messageID");
        sender.emailChatTranscript("#supportchat:1", "v@x.test", null, callback);
        long other = socket.lastPayload().getLong("__messageID");
        // Message IDs rise by one per request sent.
        assertEquals(id + 1, other);
        assertEquals(2, monitor.getPendingCount());

        // One data frame answers both requests in reverse order: the later request gets ok, the
        // earlier one gets failed with code 403.
        socket.receive("1\n0\n2\n0\nd\n{\"raw\":{\"__messageID\":" + other + ",\"__status\":\"ok\"}}\n"
                + "{\"raw\":{\"__messageID\":" + id + ",\"__status\":\"failed\",\"__statusCode\":403}}");
        // Replies arrive in frame order, not request order, so each is matched by its __messageID
        // alone.
        ServerResponse first = replies.poll(5, TimeUnit.SECONDS);
        ServerResponse second = replies.poll(5, TimeUnit.SECONDS);
        assertEquals(other, first.getMessageId());
        assertEquals(ServerResponse.Status.OK, first.getStatus());
        assertEquals(id, second.getMessageId());
        assertEquals(ServerResponse.Status.FAILED, second.getStatus());
        // Status code 403 maps to FORBIDDEN.
        assertEquals(ServerResponse.StatusCode.FORBIDDEN, second.getStatusCode());
        awaitNothingPending();
        // The response listeners hear first about the request answered first in the frame, the ok
        // one.
        assertEquals(other, heard.poll(5, TimeUnit.SECONDS).getId());
    }

    @Test
    public void queuedRequestIsSentOnceReadyOrTimesOut() throws Exception {
        socket.receive("1\n0\n1\n0\nn\n15000");
        // Shortens the command's timeout to 1 s so the expiry comes quickly. The setting is
        // shared, so finally restores the old value.
        int timeout = ChatCommand.REQUEST_RATING.getTimeout();
        ChatCommand.REQUEST_RATING.setTimeout(1000);
        try {
            // not loaded yet: nothing goes out, the request waits in the queue and expires
            sender.requestChatRating("agent:1", "#supportchat:1", null, callback);
            assertTrue(socket.sent.isEmpty());
            // Polled with a 5 s limit, well above the 1 s timeout.
            ServerResponse expired = replies.poll(5, TimeUnit.SECONDS);
            assertEquals(ServerResponse.Status.TIMEOUT, expired.getStatus());
            // The expired request is still not on the wire.
            assertTrue(socket.sent.isEmpty());

            sender.requestChatRating("agent:1", "#supportchat:2", null, callback);
            // Loading the session lets the queued request go out. The loop waits up to 5 s, in 50
            // ms steps, for a frame to be sent.
            sender.setSessionLoaded(true);
            for (int i = 0; i < 100 && socket.sent.isEmpty(); i++) {
                Thread.sleep(50);
            }
            // Only the second request's channel is on the wire.
            assertEquals("#supportchat:2", socket.lastPayload().getString("channel"));
            awaitNothingPending();
        } finally {
            ChatCommand.REQUEST_RATING.setTimeout(timeout);
        }
    }

    /** Requests leave the table once answered (right after their callbacks are dispatched). */
    private void awaitNothingPending() throws InterruptedException {
        // Polls every 50 ms for up to 100 rounds, about 5 s, before the final assert.
        for (int i = 0; i < 100 && monitor.getPendingCount() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, monitor.getPendingCount());
    }
}
