package com.zopim.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.chat.session.ChatConnectionState;
import com.zopim.SignedInApp;
import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.dto.LogEntry;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Account;
import standin.StandInServer;

/** The chat screen with a visitor, against the stand-in playing the visitor. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private SignedInApp run;
    private StandInServer server;
    private Account account;
    private ZopimApp app;
    /**
     * The visitor's key and the chat id that the account returned; both are set by openWaitingChat
     * and are null before it runs.
     */
    private String nick;
    private String channel;
    private ChatActivity activity;
    private ChatFragment fragment;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        server = run.server;
        account = server.account();
        app = run.app;
    }

    @After
    public void stopBackEnd() {
        // Stops whichever run is current, so a test that made a new one has that one stopped.
        run.stop();
    }

    /**
     * Follows one chat from waiting, through joining and messages both ways, to ending it.
     */
    @Test
    public void acceptWaitingChatTalkBothWaysAndEnd() throws Exception {
        openWaitingChat();
        // Before joining, the join bar is shown instead of the input bar.
        assertEquals("listening before joining", View.VISIBLE, fragment.joinBar.getVisibility());
        assertTrue("visitor's first message", run.await(() -> logHas("Hello?")));

        accept();

        account.visitorSays(nick, "Are you there?");
        assertTrue("visitor message arrives", run.await(() -> logHas("Are you there?")));

        account.visitorTyping(nick, true);
        assertTrue("visitor typing shows", run.await(() -> fragment.textViewTyping.getVisibility() == View.VISIBLE));
        account.visitorTyping(nick, false);
        assertTrue("typing line goes", run.await(() -> fragment.textViewTyping.getVisibility() != View.VISIBLE));

        send("Yes, here");
        send("How can I help?");
        // The count is awaited first; the order of the two messages is then checked once.
        assertTrue("both reach the visitor", run.await(() -> account.messagesToVisitor(nick).size() == 2));
        assertEquals(List.of("Yes, here", "How can I help?"), account.messagesToVisitor(nick));
        // past the 5 s send timer: each shows once, confirmed, none marked unsent
        idle(6000);
        for (String text : List.of("Yes, here", "How can I help?")) {
            List<LogEntry> rows = rows(text);
            // Exactly one row per text: confirmation updates the pending row rather than adding a
            // second one.
            assertEquals(text, 1, rows.size());
            assertEquals(text, LogEntry.Status.CONFIRMED, rows.get(0).getStatus());
        }

        // The count of chat.msg requests is taken before the blank send, so only a new request
        // would change it.
        int sent = server.requests("chat.msg").size();
        fragment.textInput.setText("   ");
        fragment.buttonSend.performClick();
        idle(500);
        assertEquals("blank message refused", sent, server.requests("chat.msg").size());

        shadowOf(activity).clickMenuItem(R.id.end_chat);
        confirmDialog("end.chat", null);
        assertTrue("chat ends on the server", run.await(() -> !account.channels().contains(channel)));
        // Ending the chat starts MainActivity, which the application's shadow records as the next
        // started activity.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    /**
     * Uses a shortcut with options, then tags, rating, transcript email, translation and ban, all
     * within one accepted chat.
     */
    @Test
    public void shortcutRatingTranscriptTranslateTagsAndBan() throws Exception {
        openWaitingChat();
        accept();

        // "/" then part of a key lists the shortcut; picking it fills the input with its options
        fragment.textInput.setText("/");
        ((android.widget.Filterable) fragment.textInput.getAdapter()).getFilter().filter("/pic");
        // The filter runs asynchronously, so the single Shortcut suggestion is awaited.
        assertTrue("shortcut suggested", run.await(() -> fragment.textInput.getAdapter().getCount() == 1
                && fragment.textInput.getAdapter().getItem(0) instanceof com.zopim.model.dto.Shortcut));
        // The listener receives null views and id 0; position 0 selects the only suggestion.
        fragment.textInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Which one?\n[option] Yes\n[option] No", fragment.textInput.getText().toString());
        fragment.buttonSend.performClick();
        assertTrue("option message confirmed", run.await(() -> rows("Which one?").size() == 1
                && rows("Which one?").get(0).getStatus() == LogEntry.Status.CONFIRMED));
        // The options are sent as one slash-joined field: Yes and No become Yes/No.
        assertEquals("Yes/No", server.requests("chat.msg").get(0).get("options").getAsString());
        assertEquals(List.of("Yes", "No"), List.of(rows("Which one?").get(0).getOptions()));

        // tags: the full new set each time
        activity.chatSession.getChatApi().setChatTags(channel, new String[] {"vip"}, null, null);
        // Waits on both sides: the account's tag set and the tags of the fragment's current chat.
        assertTrue("tag added", run.await(() -> account.chatTags(channel).equals(java.util.Set.of("vip"))
                && fragment.getCurrentChat().getTags().contains("vip")));
        activity.chatSession.getChatApi().setChatTags(channel, new String[0], null, null);
        assertTrue("tag removed", run.await(() -> account.chatTags(channel).isEmpty()
                && !fragment.getCurrentChat().getTags().contains("vip")));
        // Two TAGS_UPDATE rows, one for the addition and one for the removal.
        assertTrue("tag rows in the log", run.await(() -> typed(LogEntry.Type.TAGS_UPDATE) == 2));

        shadowOf(activity).clickMenuItem(R.id.request_rating);
        assertTrue("rating requested", run.await(() -> typed(LogEntry.Type.RATING_REQUEST) == 1));
        account.visitorRates(nick, "good", "great");
        assertTrue("visitor's rating shows", run.await(() -> typed(LogEntry.Type.RATING) == 1));

        shadowOf(activity).clickMenuItem(R.id.email_chat_transcript);
        confirmDialog("email.transcript", "not-an-address");
        // An invalid address is refused and the dialog fragment stays, so the same dialog is
        // confirmed again with a valid address.
        assertNotNull("bad address keeps the dialog", activity.getSupportFragmentManager().findFragmentByTag("email.transcript"));
        confirmDialog("email.transcript", "vic@x.test");
        assertTrue("transcript mailed", run.await(() -> account.outbox().stream().anyMatch(
                o -> "vic@x.test".equals(o.get("to").getAsString()) && channel.equals(o.get("channel").getAsString()))));

        shadowOf(activity).clickMenuItem(R.id.translateChat);
        assertTrue("translation offered", run.await(() -> fragment.translationFragment.getVisibility() == View.VISIBLE));
        fragment.startTranslatingBtn.performClick();
        // Waits for both the adapter's translating mode and a translation on the visitor's first
        // message.
        assertTrue("visitor messages translated", run.await(() -> fragment.presenter.chatLogAdapter.isTranslating()
                && rows("Hello?").get(0).getTranslatedMessage() != null));
        assertEquals(1, server.requests("chat.translate").size());
        shadowOf(activity).clickMenuItem(R.id.stopTranslation);
        // A fixed short idle, since the flag below is read only once.
        idle(200);
        assertTrue("translation off", !fragment.presenter.chatLogAdapter.isTranslating());

        shadowOf(activity).clickMenuItem(R.id.ban_visitor);
        confirmDialog("ban.visitor", "spam");
        assertTrue("visitor banned", run.await(() -> account.bannedVisitors().contains(nick)));
        // The ban reason typed into the dialog is the one the request carries.
        assertEquals("spam", server.requests("ban_visitor").get(0).get("reason").getAsString());
    }

    /**
     * Attaches a file picked through a content uri and expects one agent file row with the right
     * name and size.
     */
    @Test
    public void attachedFileIsUploadedAndShowsInTheLog() throws Exception {
        openWaitingChat();
        accept();
        // a picker hands back a content uri; here the app's own file provider serves it
        java.io.File file = new java.io.File(app.getCacheDir(), "attachments_photos/notes.txt");
        file.getParentFile().mkdirs();
        // The body is the nine bytes that the size assertion below expects.
        java.nio.file.Files.write(file.toPath(), "file body".getBytes(java.nio.charset.StandardCharsets.UTF_8));

        fragment.buttonAdd.performClick();
        idle(200);
        // The add button offers a list; position 1 is the entry that leads to the
        // ACTION_GET_CONTENT request checked below.
        AlertDialog choice = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        idle(200);
        // The picker request is taken back, and receiveResult answers it with a uri that the app's
        // FileProvider maps under that authority to the cache file.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                androidx.core.content.FileProvider.getUriForFile(app, "com.zopim.ZopimApp.fileprovider", file)));

        assertTrue("file entry in the log", run.await(() -> typed(LogEntry.Type.AGENT_FILE) == 1));
        LogEntry entry = null;
        // Scans every row and keeps the last AGENT_FILE entry; the await above has ensured there
        // is exactly one.
        for (int i = 0; i < fragment.presenter.chatLogAdapter.getItemCount(); i++) {
            if (fragment.presenter.chatLogAdapter.getEntry(i).getType() == LogEntry.Type.AGENT_FILE) {
                entry = fragment.presenter.chatLogAdapter.getEntry(i);
            }
        }
        assertTrue(entry.getAttachment().getFileName().endsWith(".txt"));
        // 9 is the byte length of the body written above.
        assertEquals(Integer.valueOf(9), entry.getAttachment().getFileSize());
    }

    /**
     * A visitor's image arrives and its row shows the decoded picture.
     */
    @Test
    public void visitorPhotoIsDrawnInItsRow() throws Exception {
        openWaitingChat();
        accept();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8x8 all-black RGB PNG made in the JVM with ImageIO, so no image file is needed.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        account.visitorSendsFile(nick, "photo.png", "image/png", png.toByteArray());

        assertTrue("photo drawn", run.await(() -> {
            // Finds the first matching view in the list; it stays null until a row with an image
            // is bound.
            ImageView photo = fragment.chatMessagesListView.findViewById(R.id.imageViewChatMessage);
            return photo != null && photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null;
        }));
    }

    /**
     * Once the chat becomes a ticket, the menu offers it, and choosing it opens the installed
     * support app.
     */
    @Test
    public void ticketMadeOfTheChatOpensInTheSupportApp() throws Exception {
        ComponentName supportApp = run.installSupportApp();
        openWaitingChat();
        accept();
        // The item is hidden until the chat becomes a ticket.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.view_support_ticket).isVisible());

        account.chatBecomesTicket(nick);
        assertTrue("ticket item shown", run.await(() ->
                shadowOf(activity).getOptionsMenu().findItem(R.id.view_support_ticket).isVisible()));
        shadowOf(activity).clickMenuItem(R.id.view_support_ticket);
        // Compared by component with what installSupportApp returned.
        assertEquals(supportApp, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void refusedRequestShowsPermissionDialog() throws Exception {
        // this account's admins may ban only in chats they serve; the app only knows "not none"
        run.stop();
        // The file is only read; the edit is made to the parsed tree in memory, which is then
        // passed to SignedInApp.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(
                StandInServer.dataDir().resolve("accounts.json"))).getAsJsonObject();
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("roles")
                .getAsJsonObject("admin").addProperty("visitor.ban", "own");
        run = new SignedInApp(data);
        server = run.server;
        account = server.account();
        openWaitingChat();

        shadowOf(activity).clickMenuItem(R.id.ban_visitor);
        confirmDialog("ban.visitor", "spam");
        assertTrue("permission dialog", run.await(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && d.isShowing()
                    && app.getString(R.string.zopim_android_permission_visitor_ban).equals(
                            shadowOf((android.app.AlertDialog) d).getMessage().toString());
        }));
        // Checked once, after the dialog has appeared: the refused ban must leave the banned list
        // empty.
        assertTrue("not banned", account.bannedVisitors().isEmpty());
    }

    /**
     * A request that gets no reply ends with the rating-expiry toast after the shortened timeout.
     */
    @Test
    public void requestWithoutReplyShowsTimeoutToast() throws Exception {
        openWaitingChat();
        accept();
        // The timeout is held on the enum constant, which every test in the JVM shares, so the
        // finally block puts the old value back.
        int timeout = chat.ChatCommand.REQUEST_RATING.getTimeout();
        // Shortened to 2000 ms so that the expiry happens while the test is still waiting.
        chat.ChatCommand.REQUEST_RATING.setTimeout(2000);
        try {
            // the back end goes away: the request waits for a connection and no reply comes
            server.stop();
            // Waits until the session leaves LOADED, so the rating request cannot be answered.
            assertTrue("connection lost", run.await(() -> activity.chatSession.getConnectionState()
                    != ChatConnectionState.LOADED));
            shadowOf(activity).clickMenuItem(R.id.request_rating);
            assertTrue("timeout toast", run.await(() -> app.getString(R.string.zopim_android_expiry_rating)
                    .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        } finally {
            chat.ChatCommand.REQUEST_RATING.setTimeout(timeout);
        }
    }

    /**
     * Covers log order across both writers, typing state both ways, and a message that is never
     * confirmed.
     */
    @Test
    public void logOrderTypingStateAndUnsentTimeout() throws Exception {
        openWaitingChat();
        accept();

        // the log keeps the order of the back end's keys, whoever wrote
        account.visitorSays(nick, "one");
        assertTrue(run.await(() -> logHas("one")));
        send("two");
        assertTrue(run.await(() -> rows("two").size() == 1 && rows("two").get(0).getStatus() == LogEntry.Status.CONFIRMED));
        account.visitorSays(nick, "three");
        assertTrue(run.await(() -> logHas("three")));
        // Compares adapter indexes: one comes before two, which comes before three, regardless of
        // which side wrote each.
        assertTrue("in order", position("one") < position("two") && position("two") < position("three"));

        // typing: the agent's typing goes out while there is text; the visitor's ends with the message
        fragment.textInput.setText("typ");
        // Typing requests go out asynchronously, so the test idles before reading the last
        // recorded typing flag.
        idle(200);
        List<com.google.gson.JsonObject> typing = server.requests("chat.action.typing");
        // Only the latest request counts; earlier ones may hold either value.
        assertTrue(typing.get(typing.size() - 1).get("typing").getAsBoolean());
        fragment.textInput.setText("");
        idle(200);
        typing = server.requests("chat.action.typing");
        assertTrue(!typing.get(typing.size() - 1).get("typing").getAsBoolean());
        account.visitorTyping(nick, true);
        assertTrue(run.await(() -> fragment.textViewTyping.getVisibility() == View.VISIBLE));
        account.visitorSays(nick, "four");
        assertTrue(run.await(() -> logHas("four") && fragment.textViewTyping.getVisibility() != View.VISIBLE));

        // a message the back end never confirms shows pending, then unsent after the send timer
        server.leaveUnanswered("chat.msg");
        send("lost?");
        // Read right after the send, before the send timer can have run.
        assertEquals(LogEntry.Status.PENDING, rows("lost?").get(0).getStatus());
        assertTrue("marked unsent", run.await(() -> rows("lost?").get(0).getStatus() == LogEntry.Status.UNSENT));
        // Still one row: the timer changes the status of the existing row rather than adding
        // another.
        assertEquals(1, rows("lost?").size());
        assertTrue("never reached the visitor", !account.messagesToVisitor(nick).contains("lost?"));
    }

    // helpers ******************************************************************

    /** Alice signs in; a visitor asks for a chat; the chat screen opens as the visitor row does. */
    private void openWaitingChat() throws Exception {
        run.home();

        // The account adds a visitor and starts its chat with a first message; the returned key
        // and channel identify both in the app.
        nick = account.addVisitor("Visitor Vic", 1L, null);
        channel = account.startChat(nick, "Hello?");
        // Waits until the app's visitor manager knows the key before the screen is opened with it.
        assertTrue("visitor known to the app", run.await(() -> app.getChatModel().getVisitorManager().getVisitor(nick) != null));

        Intent intent = new Intent(app, ChatActivity.class);
        intent.putExtra("chat.id", channel);
        intent.putExtra("visitor.key", nick);
        intent.putExtra("displayname.key", "Visitor Vic");
        // setup() runs the activity through create, start and resume, so the chat fragment is
        // attached when it is looked up.
        activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        fragment = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chatFragment);
        // Waits for the chat to load and for the presenter to have its adapter, which every log
        // helper reads.
        assertTrue("chat shown", run.await(() -> fragment.getCurrentChat() != null && fragment.presenter.hasAdapter()));
    }

    private void accept() throws Exception {
        fragment.joinChatButton.performClick();
        // Joining counts as done once the input bar shows.
        assertTrue("input bar once served", run.await(() -> fragment.chatInputBar.getVisibility() == View.VISIBLE));
    }

    /**
     * Counts the log rows of one type, skipping null entries.
     */
    private int typed(LogEntry.Type type) {
        int n = 0;
        ChatLogAdapter adapter = fragment.presenter.chatLogAdapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getEntry(i) != null && adapter.getEntry(i).getType() == type) {
                n++;
            }
        }
        return n;
    }

    private void send(String text) {
        fragment.textInput.setText(text);
        fragment.buttonSend.performClick();
        // A short idle lets the click's main-thread work run; callers await any confirmation
        // themselves.
        idle(100);
    }

    private void confirmDialog(String tag, String input) {
        // The dialog fragment is added by a fragment transaction, so idling first lets the lookup
        // find it.
        idle(200);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " dialog", dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // A null input means the dialog has no text to fill, as when ending the chat.
        if (input != null) {
            ((android.widget.EditText) alert.findViewById(R.id.dialog_edit_text)).setText(input);
        }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    private List<LogEntry> rows(String message) {
        List<LogEntry> out = new ArrayList<>();
        // Returns an empty list while the presenter or adapter is not there yet, so await lambdas
        // can poll before the chat has loaded.
        ChatLogAdapter adapter = fragment.presenter == null ? null : fragment.presenter.chatLogAdapter;
        if (adapter == null) {
            return out;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            LogEntry e = adapter.getEntry(i);
            // An exact text match: the same text sent twice gives two rows.
            if (e != null && message.equals(e.getMessage())) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Index of the first row with this text, or -1 if there is none.
     */
    private int position(String message) {
        ChatLogAdapter adapter = fragment.presenter.chatLogAdapter;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (message.equals(adapter.getEntry(i).getMessage())) {
                return i;
            }
        }
        return -1;
    }

    private boolean logHas(String message) {
        return !rows(message).isEmpty();
    }

    /** Runs the main looper while the given wall time passes (the send timer and the socket have their own threads). */
    private void idle(long millis) {
        // Runs at least once even for 0 ms. Each round advances the looper's clock by 50 ms and
        // sleeps 20 ms of wall time, so idle(200) runs about ten rounds.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes an unchecked failure, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
