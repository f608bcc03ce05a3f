/*
 * Robolectric tests of how a chat session picks hosts and when it retries. The first test replaces
 * the session's connection factory with one that records each connect call, closes every attempt
 * at once, and checks the host order and the gaps between attempts. The second test drives
 * TransportManagerImpl directly with seed JSON and checks which host each attempt count maps to.
 * Attempts pass from the session to the test through a blocking queue, so the test waits up to ten
 * seconds for each one.
 */
package app.chat.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zopim.ZopimApp;
import com.zopim.model.AgentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.socket.client.SocketListener.ConnectionState;
import app.socket.client.WebSocketClient;
import chat.ChatApi;
import chat.connection.ChatConnection;
import chat.connection.ConnectionListener;
import chat.connection.RequestQueue;
import transport.TransportManager;
import transport.TransportManagerImpl;

/** Which host each connection attempt goes to, and when a closed socket is tried again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    /** A connection to a host that never answers: each attempt is kept for the test to close. */
    static final class Attempt implements ChatConnection {
        /**
         * Shared with the test: connect adds this attempt, and the test's poll then returns it.
         */
        final LinkedBlockingQueue<Attempt> attempts;
        ConnectionListener listener;
        String host;
        /**
         * Wall-clock time of connect, used to measure the gap between consecutive attempts.
         */
        long at;

        Attempt(LinkedBlockingQueue<Attempt> attempts) { this.attempts = attempts; }

        @Override public void connect(String host) {
            this.host = host;
            at = System.currentTimeMillis();
            attempts.add(this);
        }
        /**
         * Keeps the listener the session registers, so the test can report CLOSED back through it.
         */
        @Override public void init(ChatApi api, RequestQueue queue, ConnectionListener listener) { this.listener = listener; }
        @Override public ChatApi getChatApi() { return null; }
        @Override public void disconnectAfter(long millis) { }
        @Override public void disconnect() { }
        @Override public void keepAlive() { }
        @Override public ConnectionListener getListener() { return listener; }
        @Override public ConnectionState getState() { return ConnectionState.CLOSED; }
        @Override public void send(String payload) { }
        @Override public WebSocketClient getSocket() { return null; }
    }

    @Test
    public void closedSocketIsRetriedWithGrowingDelaysThreeTimesPerHost() throws Exception {
        ZopimApp app = (ZopimApp) RuntimeEnvironment.getApplication();
        // Idles the main looper so whatever the service start posted there has run before the
        // session is read.
        app.startChatService(null);
        shadowOf(Looper.getMainLooper()).idle();
        AgentSession session = app.getService().getChat();
        session.getTransport().setUserId("alice@x.test");
        // Seed with a single region holding two hosts that both carry a port, so each chosen host
        // can be compared exactly as written.
        session.getTransport().setRegion(null,
                "{\"CLUSTERS\":{\"US\":[\"a.test:1\",\"b.test:2\"]},\"NEAR_MAP\":{\"DEFAULT\":\"US\"}}");
        LinkedBlockingQueue<Attempt> attempts = new LinkedBlockingQueue<>();
        // Every connection the session opens from here on is an Attempt, so no real socket is
        // involved.
        session.webIoProvider = () -> new Attempt(attempts);

        session.logIn(AgentStatus.ONLINE);
        List<Attempt> seen = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Attempt attempt = attempts.poll(10, TimeUnit.SECONDS);
            assertNotNull("attempt " + i, attempt);
            seen.add(attempt);
            // Reporting each attempt closed straight away is what drives the session on to its
            // next attempt.
            attempt.listener.onStateChanged(attempt, ConnectionState.CLOSED);
        }
        // After five closed attempts the session is still connecting, not given up.
        assertEquals(ChatConnectionState.CONNECTING, session.getConnectionState());

        // the first retry goes at once, then after retry² x 250 ms: 250, 1000, 2250
        long[] min = {0, 0, 250, 1000, 2250};
        // Upper bounds leave slack for scheduling. Gap 1 is the immediate retry, and gaps 2 to 4
        // must be at least 250, 1000 and 2250 ms; for example, gap 2 must fall in [250, 900).
        long[] max = {0, 200, 900, 2000, 4000};
        for (int i = 1; i < 5; i++) {
            long gap = seen.get(i).at - seen.get(i - 1).at;
            assertTrue("gap " + i + ": " + gap, gap >= min[i] && gap < max[i]);
        }
        // Attempts 0 to 2 share one host and attempts 3 and 4 share the other, so each host gets
        // three tries before the session moves on. The set check confirms that both seed hosts
        // were used.
        assertEquals(seen.get(0).host, seen.get(2).host);
        assertEquals(seen.get(3).host, seen.get(4).host);
        assertNotEquals(seen.get(0).host, seen.get(3).host);
        assertEquals(Set.of("a.test:1", "b.test:2"), Set.of(seen.get(0).host, seen.get(3).host));
        session.logOut();
    }

    @Test
    public void routingFollowsTheSeed() {
        String seed = "{\"CLUSTERS\":{\"US\":[\"us03\",\"us05\"],\"DE\":[\"de01\"],\"LOCAL\":[\"127.0.0.1:9443\"]},"
                + "\"FALLBACKS\":{\"DE\":[\"US\"]},\"NEAR_MAP\":{\"DE\":\"DE\",\"XX\":\"LOCAL\",\"DEFAULT\":\"US\"}}";
        // Built directly, without injection, so only its routing is exercised.
        TransportManagerImpl transport = new TransportManagerImpl();
        transport.setUserId("alice@x.test");

        // the near region first, then its fallbacks; a cluster name is a host under the chat domain
        transport.setRegion("de", seed);
        // The argument counts attempts. Count 2 still maps to the near host, counts 3 and 6 map to
        // the two different US hosts, and count 9 is back on the near host, so each host gets
        // three counts and the list wraps after the third host.
        assertEquals("de01.zopim.com", transport.selectTransport(2));
        assertEquals(Set.of("us03.zopim.com", "us05.zopim.com"), Set.of(transport.selectTransport(3), transport.selectTransport(6)));
        assertEquals("de01.zopim.com", transport.selectTransport(9));
        // a host with a port is used as it is; an unknown geo takes the default region
        transport.setRegion("XX", seed);
        // LOCAL's only entry has a port, so it comes back without the domain suffix.
        assertEquals("127.0.0.1:9443", transport.selectTransport(0));
        transport.setRegion("BR", seed);
        // BR is not a NEAR_MAP key, so DEFAULT's region is used. Which of its two hosts comes
        // first is not fixed, hence the prefix check.
        assertTrue(transport.selectTransport(0).startsWith("us0"));

        // a stored seed that can't be used leaves no host and is reported for dropping
        List<String> clusters = new ArrayList<>();
        // An empty CLUSTERS map leaves nothing to route to.
        transport.setRegion(null, "{\"CLUSTERS\":{}}");
        // The listener is set after setRegion, so only what start() reports gets recorded.
        transport.setListener(new TransportManager.TransportListener() {
            @Override public void onGeoChanged(String geo) { }
            @Override public void onClusterChanged(String seedJson) { clusters.add(seedJson); }
        });
        assertNull(transport.getHost(0));
        // start() reports the unusable seed through onClusterChanged exactly once, with null in
        // place of seed JSON.
        transport.start();
        assertEquals(1, clusters.size());
        assertNull(clusters.get(0));
    }
}
