/*
 * Feeds FCM data messages into the app's messaging service and checks which notifications appear,
 * on which channel, and where a tap leads. Most tests first reach home and then stop the chat
 * service, because the tests show pushes only notify when no live connection exists. Each push
 * builds a data map keyed by __type and creates a new service instance to deliver it.
 * Notifications are then read by id from the shadowed NotificationManager. The tests cover chat,
 * message, visitor, operating-hours and disconnect pushes; ignored or incomplete pushes; the
 * per-type notification flags; and the logout on a concurrent login while the app is in the
 * background.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zopim.fcm.ZopimFcmListenerService;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.login.LoginActivity;

import app.chat.session.ChatConnectionState;
import app.preferences.SoundSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Each push type FcmMessageHandler reads, handed to the messaging service as Android would. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private SignedInApp run;
    private StandInServer server;
    private ZopimApp app;
    /**
     * Shared by the helpers and assertions to read posted notifications by id.
     */
    private NotificationManager notifications;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        server = run.server;
        app = run.app;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopBackEnd() {
        run.stop();
    }

    /** Signed in, then the app's process has no chat service: pushes are what reach the agent. */
    private void signedInWithoutService() throws Exception {
        // Reaching home signs in and binds the chat service; stopping it leaves pushes as the only
        // path to the agent.
        run.home();
        app.stopChatService();
        SignedInApp.idle(500);
        // Clears anything posted during sign-in so later counts and ids reflect only the pushes.
        notifications.cancelAll();
        // Visitor arrival pushes only notify when this flag is on.
        app.getSessionManager().getNotificationSettings().setNotificationFlag("notify_incoming_visitors", true);
    }

    @Test
    public void chatVisitorAndHoursPushesNotifyOnTheirChannels() throws Exception {
        signedInWithoutService();
        SoundSettings profile = app.getSessionManager().getProfile();

        // request_info arrives as nested JSON text; perms is passed here as well.
        push("chat.incoming", "request_info",
                "{\"unread\":2,\"last_visitor_msg\":{\"name\":\"Visitor 12\",\"msg\":\"hello?\",\"nick\":\"visitor:12\"}}",
                "perms", "[\"j\"]");
        // The ids this test shows: 2 for chat requests, 3 for messages, 5 for visitors, 7 for
        // operating hours, and 4 for disconnects below.
        Notification chat = shown(2);
        assertEquals(profile.getChatChannelId(), chat.getChannelId());
        assertEquals("hello?", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap must open the chat screen for the visitor named in the payload.
        Intent tap = lastIntent(chat);
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("visitor:12", tap.getStringExtra("visitor.key"));

        push("chat.msg", "name", "Visitor 12", "msg", "are you there", "nick", "visitor:12");
        Notification msg = shown(3);
        assertEquals(profile.getMessageChannelId(), msg.getChannelId());
        assertEquals("are you there", msg.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        push("visitor.incoming", "name", "Bob", "nick", "visitor:13", "perms", "[\"j\"]");
        Notification visitor = shown(5);
        assertEquals(profile.getVisitorChannelId(), visitor.getChannelId());
        assertEquals("visitor:13", lastIntent(visitor).getStringExtra("visitor.key"));

        push("zd.operating_hours.transition", "state", "active");
        assertEquals(profile.getOperatingHoursChannelId(), shown(7).getChannelId());
    }

    @Test
    public void statusUnknownAndAgentPushesPostNothing() throws Exception {
        signedInWithoutService();

        // A status push, an unknown type, a visitor whose nick starts with agent:, and a chat.msg
        // lacking msg and nick must all post nothing.
        push("android.push.status", "status", "enabled");
        push("no.such.type", "name", "Bob", "msg", "hi");
        push("visitor.incoming", "name", "Ann", "nick", "agent:7");
        push("chat.msg", "name", "Bob");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void disconnectPushes() throws Exception {
        signedInWithoutService();

        // Another login elsewhere: a disconnection notification that opens the login screen.
        push("disconnected", "reason", "NO_CONCURRENT", "description", "logged in elsewhere");
        Notification disconnected = shown(4);
        assertEquals(app.getSessionManager().getProfile().getDisconnectedChannelId(), disconnected.getChannelId());
        assertEquals(LoginActivity.class.getName(), lastIntent(disconnected).getComponent().getClassName());

        // Any other reason while logged in restarts the chat service.
        push("disconnected", "reason", "SERVER");
        // Only NO_CONCURRENT gives a notification; this reason must bring the chat service back.
        assertTrue("chat service restarted", run.await(app::isServiceBound));
    }

    @Test
    public void pushNotifiesOnlyWithoutALiveConnectionWhileLoggedInAndForEnabledTypes() throws Exception {
        run.home();
        // Waits for a fully loaded live connection before any push is sent.
        assertTrue(run.await(() -> app.isServiceBound()
                && app.getService().getChat().getConnectionState() == ChatConnectionState.LOADED));
        notifications.cancelAll();

        // The live connection raises its own notifications: a push meanwhile posts nothing.
        push("chat.msg", "name", "Visitor 12", "msg", "are you there", "nick", "visitor:12");
        // With the connection loaded, the same chat.msg that notifies elsewhere posts no id 3.
        assertNull(shadowOf(notifications).getNotification(3));

        app.stopChatService();
        SignedInApp.idle(500);
        notifications.cancelAll();

        // Visitor arrivals are off by default; chat requests once the agent turns them off.
        push("visitor.incoming", "name", "Bob", "nick", "visitor:13");
        // Turned off between the two pushes, so the chat request below is muted by this flag while
        // the visitor push above is muted by the default.
        app.getSessionManager().getNotificationSettings().setNotificationFlag("notify_incoming_chats", false);
        push("chat.incoming", "request_info",
                "{\"unread\":1,\"last_visitor_msg\":{\"name\":\"Ann\",\"msg\":\"hi\",\"nick\":\"visitor:14\"}}");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Messages still notify; after logging out nothing does.
        push("chat.msg", "name", "Visitor 12", "msg", "are you there", "nick", "visitor:12");
        assertNotNull(shadowOf(notifications).getNotification(3));
        notifications.cancelAll();
        // With the session logged out, neither a message nor a concurrent-login disconnect posts
        // anything.
        app.getSessionManager().setLoggedIn(false);
        push("chat.msg", "name", "Visitor 12", "msg", "still there?", "nick", "visitor:12");
        push("disconnected", "reason", "NO_CONCURRENT");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void concurrentLoginPushInTheBackgroundLogsOut() throws Exception {
        run.home();
        assertTrue(run.await(app::isServiceBound));
        // A new token must register the device with the server once.
        Robolectric.buildService(ZopimFcmListenerService.class).create().get().onNewToken("token-1");
        assertTrue(run.await(() -> server.requests("android.push.register").size() == 1));
        // A 200 ms background timeout lets leaving the app reach the PUSH state quickly.
        app.getService().getChat().setBackgroundTimeout(200);
        run.leaveApp();
        assertTrue("push state", run.await(() -> app.isServiceBound()
                && app.getService().getChat().getConnectionState() == ChatConnectionState.PUSH));

        // Collects the app's quit-to-login broadcasts so the test can see the logout reach the
        // screens.
        java.util.List<Intent> quit = new java.util.ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        quit.add(intent);
                    }
                }, new android.content.IntentFilter("com.zopim.android.QUIT_TO_LOGIN"));
        push("disconnected", "reason", "NO_CONCURRENT");
        assertTrue("back to login", run.await(() -> !quit.isEmpty()));
        // The broadcast names the concurrent logout as its reason, and the session, service
        // binding and notification 4 all follow.
        assertEquals("EXTRA_CONCURRENT_LOGOUT", quit.get(0).getStringExtra("INTENT_ACTION_KEY"));
        assertFalse(app.getSessionManager().isLoggedIn());
        assertFalse(app.isServiceBound());
        assertNotNull(shadowOf(notifications).getNotification(4));
    }

    /** Hands a data message to the app's messaging service the way Google Play services does. */
    private void push(String type, String... keyValues) {
        // keyValues is read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key, and a repeated key keeps its last value.
        Map<String, String> data = new HashMap<>();
        data.put("__type", type);
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        RemoteMessage message = new RemoteMessage.Builder("123456@fcm.googleapis.com").setData(data).build();
        // A new service instance per push, as the system may create one for each message.
        Robolectric.buildService(ZopimFcmListenerService.class).create().get().onMessageReceived(message);
        // Gives the handler 300 ms of idle time to post before the caller checks.
        SignedInApp.idle(300);
    }

    /**
     * Fails the test, naming the id, when nothing was posted under it.
     */
    private Notification shown(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull("notification " + id, notification);
        return notification;
    }

    private static Intent lastIntent(Notification notification) {
        // The content PendingIntent may hold a stack of intents; when it is null the assertNotNull
        // below fails.
        List<Intent> intents = shadowOf(notification.contentIntent).getSavedIntents() == null
                ? null : java.util.Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
        assertNotNull(intents);
        // The last saved intent is the screen the tap finally shows.
        return intents.get(intents.size() - 1);
    }
}
