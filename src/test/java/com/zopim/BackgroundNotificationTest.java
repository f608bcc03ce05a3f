/*
 * Runs one long scenario against a signed-in app and its local back end. The app goes home and
 * into the background, then visitor actions made through the server's Account raise notifications,
 * which are tapped. Notifications are read from the NotificationManager shadow by id: 2 for chat
 * requests and 3 for visitor messages, each checked against the profile's channel id. The test
 * sleeps real time past the app's two-second delays and polls with run.await. leaveApp must run
 * before each event expected to notify.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zopim.android.R;
import com.zopim.ui.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Account;
import standin.StandInServer;

/** With the app in the background, chat events on the back end raise local notifications. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNotificationTest {

    private SignedInApp run;
    private StandInServer server;
    private ZopimApp app;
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

    @Test
    public void chatRequestAndVisitorMessageNotifyAndTapOpensTheChat() throws Exception {
        run.home();
        // Binding is awaited first so the fixed delay below counts from a bound service.
        assertTrue(run.await(app::isServiceBound));
        Thread.sleep(2500); // the event monitor starts 2 s after the data loaded
        leaveApp();

        // A visitor asks for a chat: a chat request on its channel; tapping opens that chat.
        Account account = server.account();
        // addVisitor returns the visitor's key, which the opened chat later carries as its
        // visitor.key extra.
        String nick = account.addVisitor("Carol");
        account.startChat(nick, "Hi, I need help");
        // Matching the text as well as the id keeps an older notification under the same id from
        // passing.
        Notification request = awaitNotification(2, "Hi, I need help");
        assertEquals(app.getSessionManager().getProfile().getChatChannelId(), request.getChannelId());
        ChatActivity chat = tap(request);
        assertEquals(nick, chat.getIntent().getStringExtra("visitor.key"));

        // The agent joins, leaves the app, and the visitor writes: a message notification.
        chat.findViewById(R.id.joinChatButton).performClick();
        // Joining is confirmed on the back end: each poll rereads the snapshot and needs a
        // non-empty agents object.
        assertTrue("joined", run.await(() -> account.visitorSnapshot(nick).has("agents")
                && account.visitorSnapshot(nick).get("agents").isJsonObject()
                && account.visitorSnapshot(nick).getAsJsonObject("agents").size() > 0));
        // The tap brought the chat to the front, so the app is sent back to the background before
        // the next events.
        leaveApp();
        // Another visitor asks for a chat, then Carol writes: each notification opens its own chat.
        String other = account.addVisitor("Dave");
        account.startChat(other, "Dave here");
        // The second request reuses id 2 while the message takes id 3; both are tapped below.
        Notification otherRequest = awaitNotification(2, "Dave here");
        account.visitorSays(nick, "Anyone there?");
        Notification message = awaitNotification(3, "Anyone there?");
        assertEquals(app.getSessionManager().getProfile().getMessageChannelId(), message.getChannelId());
        // Tapping the second request first shows each pending intent carries its own visitor key.
        assertEquals(other, tap(otherRequest).getIntent().getStringExtra("visitor.key"));
        chat = tap(message);
        assertEquals(nick, chat.getIntent().getStringExtra("visitor.key"));

        // With Carol's chat on screen, her next message shows there and notifies no more.
        View log = chat.findViewById(R.id.chatMessagesListView);
        account.visitorSays(nick, "Still there?");
        assertTrue(run.await(() -> SignedInApp.texts(log).contains("Still there?")));
        // Drains the looper so a late notification for the on-screen chat would reach the assert.
        SignedInApp.idle();
        assertNull("no notification for the chat on screen", shadowOf(notifications).getNotification(3));
    }

    private void leaveApp() throws InterruptedException {
        run.leaveApp();
        Thread.sleep(2500); // the app counts as in the background 2 s after the last pause
        SignedInApp.idle(100);
    }

    private Notification awaitNotification(int id, String text) throws InterruptedException {
        // Presence and text are both checked inside the poll; the notification is fetched again
        // afterwards, as the lambda returns only a boolean.
        assertTrue("notification " + id + " " + text, run.await(() -> shadowOf(notifications).getNotification(id) != null
                && text.equals(text(shadowOf(notifications).getNotification(id)))));
        return shadowOf(notifications).getNotification(id);
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing EXTRA_TEXT into "null", which fails the equality check
        // instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private ChatActivity tap(Notification notification) throws Exception {
        // send() fires the content PendingIntent; follow picks up the activity it starts, and a
        // null fails the assert.
        notification.contentIntent.send();
        Activity chat = run.follow(ChatActivity.class);
        assertNotNull("chat opened", chat);
        return (ChatActivity) chat;
    }
}
