package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zopim.android.R;
import com.zopim.fcm.InstanceIdListenerService;
import com.zopim.model.AgentStatus;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import app.chat.session.ChatConnectionState;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.StandInServer;

/** The signed-in session against the stand-in, from the login screen on;
 * activities are started, sent to the background and finished as Android does. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    private SignedInApp run;
    private StandInServer server;
    private ZopimApp app;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        server = run.server;
        app = run.app;
        // the host's media player plays the raw sounds the app has
        for (String sound : app.getResources().getStringArray(R.array.sound_values)) {
            // getIdentifier returns 0 when no raw resource has that name, so such entries of the
            // sound list are skipped rather than registered under a bad URI.
            int id = app.getResources().getIdentifier(sound, "raw", app.getPackageName());
            if (id != 0) {
                // The shadow media player only accepts data sources it has media info for, so each
                // sound is registered under an android.resource URI built from the package name
                // and its resource id.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo());
            }
        }
    }

    @After
    public void stopBackEnd() {
        // These are JVM-wide system properties, so they are cleared after every test, whether or
        // not that test set them.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        run.stop();
    }

    @Test
    public void serviceRunsInForegroundAndRegistersPushOnLoad() throws Exception {
        // FCM hands the app its token through the app's messaging service, as Android does
        Robolectric.buildService(InstanceIdListenerService.class).create().get().onNewToken("fcm-token-1");
        run.signIn("alice@x.test", "alice-pass-1");
        assertNotNull("home screen", run.follow(MainActivity.class));

        assertTrue("push registered", run.await(() -> server.pushRegistration("alice@x.test") != null));
        JsonObject registration = server.pushRegistration("alice@x.test");
        assertEquals("fcm-token-1", registration.get("regid").getAsString());
        assertTrue(registration.get("push_incoming_chats").getAsBoolean());
        // A last foreground notification, with the foreground not stopped, shows the session
        // service is still in the foreground after load.
        assertNotNull(shadowOf(app.getService()).getLastForegroundNotification());
        assertFalse(shadowOf(app.getService()).isForegroundStopped());
    }

    @Test
    public void drawerStatusIsSentAndKept() throws Exception {
        run.signIn("alice@x.test", "alice-pass-1");
        Activity home = run.follow(MainActivity.class);
        awaitLoaded();

        home.findViewById(R.id.navStatusAwayButton).performClick();
        assertTrue("status sent", run.await(() -> "away".equals(server.agentStatus("alice@x.test"))));
        assertEquals("away", server.lastDashboardStatus());
        assertTrue(home.findViewById(R.id.navStatusAwayButton).isSelected());
        assertEquals(AgentStatus.AWAY.ordinal(),
                PreferenceManager.getDefaultSharedPreferences(app).getInt("STATUS_KEY", -1));
    }

    @Test
    public void secondLoginElsewhereSendsFirstAppToLogin() throws Exception {
        run.signIn("alice@x.test", "alice-pass-1");
        assertNotNull(run.follow(MainActivity.class));
        awaitLoaded();

        // Logs in to the same account over a separate socket while the app stays signed in, and
        // the app must end on the login screen with the concurrent-logout extra. The socket is
        // cancelled in finally so it does not stay open into the next test.
        WebSocket elsewhere = loginElsewhere("alice@x.test", "alice-pass-1");
        try {
            Activity login = run.follow(LoginActivity.class);
            assertNotNull("back to login", login);
            assertEquals("EXTRA_CONCURRENT_LOGOUT", login.getIntent().getStringExtra("INTENT_ACTION_KEY"));
        } finally {
            elsewhere.cancel();
        }
    }

    @Test
    public void bannerShowsConnectingWhileStandInIsGoneAndCookieResumes() throws Exception {
        run.signIn("alice@x.test", "alice-pass-1");
        Activity home = run.follow(MainActivity.class);
        awaitLoaded();
        int port = server.port();

        server.stop();
        View banner = home.findViewById(R.id.connectionNotification);
        // the session shows RECONNECTING only after its 15 s reconnect timer (wall clock)
        assertTrue("banner shown", run.await(30_000, () -> banner.getVisibility() == View.VISIBLE));
        // While the server is gone the banner shows the connecting text, as opposed to the
        // no-network text in the next test.
        assertEquals(home.getString(R.string.zopim_android_connection_connecting),
                ((TextView) home.findViewById(R.id.connectionNotificationText)).getText().toString());

        // Restarting on the old port lets the app's reconnect attempts reach the server again.
        server.start(port);
        assertTrue("reconnected", run.await(() -> server.isConnected("alice@x.test")));
        awaitLoaded();
        // Exactly one login and one cookie request in total: the login came from the first
        // sign-in, so the reconnect resumed with the cookie instead of logging in again.
        assertEquals(1, server.requests("login").size());
        assertEquals(1, server.requests("cookie").size());
    }

    @Test
    public void bannerShowsOfflineWithoutNetworkAndCookieResumes() throws Exception {
        run.signIn("alice@x.test", "alice-pass-1");
        Activity home = run.follow(MainActivity.class);
        awaitLoaded();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // Clearing the active network and sending the connectivity broadcast is how the app is
        // told the network is gone; the old NetworkInfo is kept so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        View banner = home.findViewById(R.id.connectionNotification);
        assertTrue("banner shown", run.await(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals(home.getString(R.string.zopim_android_connection_none),
                ((TextView) home.findViewById(R.id.connectionNotificationText)).getText().toString());
        assertTrue("disconnected", run.await(() -> !server.isConnected("alice@x.test")));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("reconnected", run.await(() -> server.isConnected("alice@x.test")));
        awaitLoaded();
        // One cookie request shows that the network's return resumed the session rather than
        // starting a new sign-in.
        assertEquals(1, server.requests("cookie").size());
    }

    @Test
    public void passwordRotationSendsResetAndShowsItsDialog() throws Exception {
        // the run's JVM proxy setting leads the app's fixed https reset address to the stand-in
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
        run.signIn("carol@x.test", "carol-pass-3");
        Activity login = run.follow(LoginActivity.class);
        assertEquals("EXTRA_AUTH_PASSWORD_ROTATED", login.getIntent().getStringExtra("INTENT_ACTION_KEY"));
        assertTrue("reset requested", run.await(() -> server.passwordResetRequests().contains("carol@x.test")));
        assertEquals(login.getString(R.string.zopim_android_login_password_rotated_body),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void forgotPasswordGoesThroughTheServiceAndShowsTheResult() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
        // A wrong password brings up the failure dialog. Its neutral button leads to a second
        // dialog, which only exists after the main looper runs, and that dialog's positive button
        // sends the reset.
        run.signIn("bob@x.test", "wrong-password");
        run.follow(LoginActivity.class);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String success = app.getString(R.string.zopim_android_login_reset_password_success);
        // Only a dialog whose message is the success text ends the wait, so any other dialog shown
        // in the meantime just keeps the polling going.
        assertTrue("success dialog", run.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertTrue(server.passwordResetRequests().contains("bob@x.test"));
    }

    private void awaitLoaded() throws Exception {
        // The service is null-checked first because it is only there once the app has bound it;
        // LOADED is the state these tests treat as a finished load.
        assertTrue("loaded", run.await(() -> app.getService() != null
                && app.getService().getChat().getConnectionState() == ChatConnectionState.LOADED));
    }

    /** The same agent signs in on another device: a plain socket client sending the login payload. */
    private WebSocket loginElsewhere(String email, String password) {
        // A read timeout of 0 turns OkHttp's read timeout off, so the socket stays open while it
        // is idle.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url("wss://" + server.host() + "/s/d/ws/elsewhere").build();
        return client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                // Any incoming frame whose fifth newline-separated field is n gets a login frame
                // in reply: the current time, three 0 fields, d, and then the login JSON with this
                // email, password and an online status.
                if (text.split("\n")[4].equals("n")) {
                    JsonObject auth = new JsonObject();
                    auth.addProperty("__type", "login");
                    auth.addProperty("email", email);
                    auth.addProperty("password", password);
                    auth.addProperty("status", "online");
                    socket.send(System.currentTimeMillis() + "\n0\n0\n0\nd\n" + auth);
                }
            }
        });
    }
}
