/*
 * End-to-end Robolectric tests of agent features, driven through the real screens while
 * SignedInApp runs a local back end. The tests script its Account: they set agent statuses, add
 * visitors, start chats, post messages as other agents, and read back what the app sent. Each step
 * waits with run.await for the views or the server's records to catch up, then asserts on both.
 * Helpers find rows by their text, read menu state after idling the main looper, and compare
 * status dots by the centre pixel of their bitmaps.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zopim.android.R;
import com.zopim.ui.agents.AgentInviteTransferActivity;
import com.zopim.ui.agents.AgentListActivity;
import com.zopim.ui.agents.AgentProfileActivity;
import com.zopim.ui.chat.AgentChatActivity;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import standin.Account;
import standin.StandInServer;

/** The team, agent-to-agent chat, invite and transfer, own profile, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentsTest {

    private SignedInApp run;
    /**
     * The server's account, used to script the other agents and visitors and to read back what the
     * app did.
     */
    private Account account;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        account = run.server.account();
    }

    @After
    public void stopBackEnd() {
        run.stop();
    }

    @Test
    public void teamListOpensAgentChatBothWays() throws Exception {
        account.setAgentStatus("bob@x.test", "online");
        account.setAgentStatus("carol@x.test", "away");
        android.app.Activity home = run.home();
        home.findViewById(R.id.navTeamButton).performClick();
        AgentListActivity team = run.follow(AgentListActivity.class);
        assertNotNull("team list", team);
        RecyclerView list = team.findViewById(R.id.agentList);
        // Waits for both names rather than reading the list at once.
        assertTrue("agents with status: " + SignedInApp.texts(list), run.await(() ->
                SignedInApp.texts(list).contains("Bob B") && SignedInApp.texts(list).contains("Carol C")));

        // The two status drawables must differ in colour, otherwise the dot check below would pass
        // with either status.
        assertNotEquals("dot colours differ", color(team, R.drawable.agent_status_online), color(team, R.drawable.agent_status_away));
        // Each row's dot must match the drawable of that agent's status.
        assertEquals("status dots", Arrays.asList(color(team, R.drawable.agent_status_online), color(team, R.drawable.agent_status_away)),
                Arrays.asList(dot(row(list, "Bob B")), dot(row(list, "Carol C"))));
        // Opening a teammate sends one chat.invite naming their agent nick, and the server opens a
        // channel built from both agent ids, the signed-in agent's first.
        row(list, "Bob B").performClick();
        AgentChatActivity chat = run.follow(AgentChatActivity.class);
        assertNotNull("agent chat", chat);
        assertTrue("invite sent", run.await(() -> run.server.requests("chat.invite").size() == 1));
        assertEquals("agent:1002", run.server.requests("chat.invite").get(0).get("nick").getAsString());
        String channel = "#agentchat:1001-1002";
        assertTrue("chat open on the stand-in", run.await(() -> account.channels().contains(channel)));

        View input = chat.findViewById(R.id.chatInputBar);
        assertTrue("input shown", run.await(() -> input.getVisibility() == View.VISIBLE));
        ((TextView) chat.findViewById(R.id.chatTextInput)).setText("Can you take billing?");
        chat.findViewById(R.id.buttonChatMsgSend).performClick();
        // Chat log entries use typed keys such as nick$string and msg$string, and the message must
        // come from the signed-in agent's nick.
        assertTrue("message reaches bob", run.await(() -> account.chatLog(channel).stream().anyMatch(e ->
                "agent:1001".equals(str(e, "nick$string")) && "Can you take billing?".equals(str(e, "msg$string")))));

        // A reply posted on the server side by the other agent must show in the open chat.
        account.agentSays("bob@x.test", channel, "Sure, send it over");
        View shown = chat.getWindow().getDecorView();
        assertTrue("reply shows: " + SignedInApp.texts(shown), run.await(() ->
                SignedInApp.texts(shown).contains("Sure, send it over")));

        // Back from the chat lands on the team list, and back again returns the same home
        // instance.
        run.back();
        assertEquals(home, run.back());
        RecyclerView chats = home.findViewById(R.id.chatsList);
        // Reopening from the chats tab passes the channel as chat.id and reuses the existing chat,
        // so no second invite is sent.
        assertTrue("chats tab lists it: " + SignedInApp.texts(chats), run.await(() -> SignedInApp.texts(chats).contains("Bob B")));
        row(chats, "Bob B").performClick();
        AgentChatActivity again = run.follow(AgentChatActivity.class);
        assertEquals(channel, again.getIntent().getStringExtra("chat.id"));
        assertTrue("same chat", run.await(() -> SignedInApp.texts(again.getWindow().getDecorView()).contains("Sure, send it over")));
        assertEquals("no second invite", 1, run.server.requests("chat.invite").size());
    }

    @Test
    public void chatStartedByAnotherAgentNotifiesOpensByAgentIdAndClosesWhenItLeaves() throws Exception {
        account.setAgentStatus("bob@x.test", "online");
        run.home();
        run.leaveApp();
        Thread.sleep(2500); // the app counts as in the background 2 s after the last pause
        // The chat starts while the app is backgrounded, and the message is expected as the
        // notification with id 3, its text as EXTRA_TEXT.
        String channel = account.agentStartsChat("bob@x.test", "alice@x.test");
        account.agentSays("bob@x.test", channel, "Got a minute?");
        NotificationManager notifications = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("message notification", run.await(() -> shadowOf(notifications).getNotification(3) != null
                && "Got a minute?".equals(String.valueOf(shadowOf(notifications).getNotification(3).extras
                        .getCharSequence(Notification.EXTRA_TEXT)))));
        // Firing the content intent opens the agent chat keyed by the other agent's id, not by
        // channel.
        shadowOf(notifications).getNotification(3).contentIntent.send();
        AgentChatActivity chat = run.follow(AgentChatActivity.class);
        assertNotNull("agent chat opened", chat);
        assertEquals("1002", chat.getIntent().getStringExtra("agent.id"));
        assertTrue("its chat shown", run.await(() -> "Bob B".equals(String.valueOf(chat.getSupportActionBar().getTitle()))
                && SignedInApp.texts(chat.getWindow().getDecorView()).contains("Got a minute?")));
        View input = chat.findViewById(R.id.chatInputBar);
        assertTrue("input shown", run.await(() -> input.getVisibility() == View.VISIBLE));

        // When the other agent leaves, the input bar goes and a leave line shows. If the wait runs
        // out, the assert message prints the visibility and the screen's texts.
        account.agentLeaves("bob@x.test", channel);
        boolean gone = run.await(() -> input.getVisibility() == View.GONE
                && SignedInApp.texts(chat.getWindow().getDecorView()).contains("Bob B left the chat"));
        assertTrue("bob gone: no more input " + input.getVisibility() + SignedInApp.texts(chat.getWindow().getDecorView()), gone);
    }

    @Test
    public void inviteThenTransferFromVisitorChat() throws Exception {
        account.setAgentStatus("bob@x.test", "online");
        account.setAgentStatus("carol@x.test", "online");
        String nick = account.addVisitor("Visitor 2");
        String channel = account.startChat(nick, "Hello?");
        // Serving the waiting chat first, because invite and transfer appear only in a chat the
        // agent serves.
        ChatActivity chat = serveFromHome();

        choose(chat, R.id.invite_agent);
        AgentInviteTransferActivity invite = run.follow(AgentInviteTransferActivity.class);
        assertNotNull("invite screen", invite);
        RecyclerView list = invite.findViewById(R.id.agentList);
        assertTrue("agents to invite: " + SignedInApp.texts(list), run.await(() -> SignedInApp.texts(list).contains("Carol C")));
        row(list, "Carol C").performClick();
        // Inviting adds the agent under the visitor's agents map, with keys like 1003$bool, and
        // sends chat.invite on the visitor's channel; the invite screen then finishes.
        choose(invite, R.id.action_invite);
        assertTrue("carol added to the chat", run.await(() -> agentsOf(nick).contains("1003$bool")));
        assertEquals(channel, run.server.requests("chat.invite").get(0).get("channel").getAsString());
        assertTrue(invite.isFinishing());
        assertEquals(chat, run.back());
        assertTrue("the chat shows carol joining", run.await(() ->
                SignedInApp.texts(chat.getWindow().getDecorView()).contains("Carol C joined the chat")));
        // Once two agents serve the chat, the end item is retitled with the leave string.
        assertTrue("two serve it: end becomes leave", run.await(() -> has(chat, R.id.end_chat)
                && chat.getString(R.string.zopim_android_menu_leave).equals(String.valueOf(
                        shadowOf(chat).getOptionsMenu().findItem(R.id.end_chat).getTitle()))));

        choose(chat, R.id.transfer_chat);
        AgentInviteTransferActivity transfer = run.follow(AgentInviteTransferActivity.class);
        RecyclerView agents = transfer.findViewById(R.id.agentList);
        // The transfer list leaves out the agent already serving and the signed-in agent, so only
        // the remaining online agent is offered.
        assertTrue("carol serves already, bob is offered: " + SignedInApp.texts(agents), run.await(() ->
                SignedInApp.texts(agents).equals(Arrays.asList("Bob B"))));
        row(agents, "Bob B").performClick();
        choose(transfer, R.id.action_transfer);
        // After the transfer the app returns home, the chosen agent replaces the signed-in one
        // among the visitor's agents, and the chat leaves the list, leaving the tab count at 0.
        MainActivity back = run.follow(MainActivity.class);
        assertNotNull("back home", back);
        assertTrue("bob in, alice out", run.await(() -> agentsOf(nick).contains("1002$bool")
                && !agentsOf(nick).contains("1001$bool")));
        RecyclerView chats = back.findViewById(R.id.chatsList);
        assertTrue("chat left the list: " + SignedInApp.texts(chats), run.await(() ->
                !SignedInApp.texts(chats).contains("Visitor 2")
                        && SignedInApp.texts(back.findViewById(R.id.tabs)).contains("0 Chats")));
    }

    @Test
    public void offeredAgentsFollowStatusServingAndServedChat() throws Exception {
        account.setAgentStatus("bob@x.test", "online");
        account.setAgentStatus("carol@x.test", "invisible");
        String nick = account.addVisitor("Visitor 2");
        account.startChat(nick, "Hello?");
        MainActivity home = (MainActivity) run.home();
        home.findViewById(R.id.navTeamButton).performClick();
        RecyclerView team = run.follow(AgentListActivity.class).findViewById(R.id.agentList);
        // The team list includes invisible agents; the transfer list below does not.
        assertTrue("the team shows invisible agents too: " + SignedInApp.texts(team), run.await(() ->
                SignedInApp.texts(team).equals(Arrays.asList("Bob B", "Carol C"))));
        assertEquals(home, run.back());

        RecyclerView visitors = home.findViewById(R.id.visitorsList);
        assertTrue(run.await(() -> SignedInApp.texts(visitors).contains("Visitor 2")));
        row(visitors, "Visitor 2").performClick();
        ChatActivity chat = run.follow(ChatActivity.class);
        // Before joining, only the join bar shows and the menu has neither invite nor transfer.
        assertTrue("listening", run.await(() -> chat.findViewById(R.id.joinBar).getVisibility() == View.VISIBLE));
        assertFalse("no invite or transfer in a chat I don't serve", has(chat, R.id.invite_agent) || has(chat, R.id.transfer_chat));
        chat.findViewById(R.id.joinChatButton).performClick();
        assertTrue("served", run.await(() -> chat.findViewById(R.id.chatInputBar).getVisibility() == View.VISIBLE));
        assertTrue(has(chat, R.id.invite_agent) && has(chat, R.id.transfer_chat));

        choose(chat, R.id.transfer_chat);
        AgentInviteTransferActivity transfer = run.follow(AgentInviteTransferActivity.class);
        RecyclerView list = transfer.findViewById(R.id.agentList);
        assertTrue("online only, not me, not invisible: " + SignedInApp.texts(list), run.await(() ->
                SignedInApp.texts(list).equals(Arrays.asList("Bob B"))));
        // Status changes update the open transfer list live: an away agent is added with the away
        // colour, and a move to online recolours the dot.
        account.setAgentStatus("carol@x.test", "away");
        assertTrue("away agent offered: " + SignedInApp.texts(list), run.await(() ->
                SignedInApp.texts(list).equals(Arrays.asList("Bob B", "Carol C"))));
        assertEquals(color(transfer, R.drawable.agent_status_away), dot(row(list, "Carol C")));
        account.setAgentStatus("carol@x.test", "online");
        assertTrue("moves to online", run.await(() -> dot(row(list, "Carol C")) == color(transfer, R.drawable.agent_status_online)));
        // Selecting an agent shows the transfer action. When that agent goes offline, both the row
        // and the selection go, which hides the action again.
        row(list, "Bob B").performClick();
        assertTrue("transfer offered for the choice", has(transfer, R.id.action_transfer));
        account.setAgentStatus("bob@x.test", "offline");
        assertTrue("offline agent gone: " + SignedInApp.texts(list), run.await(() ->
                SignedInApp.texts(list).equals(Arrays.asList("Carol C"))));
        assertFalse("the gone agent's selection is dropped", has(transfer, R.id.action_transfer));
    }

    @Test
    public void searchNarrowsTheListAndConfirmsTheChoiceInADialog() throws Exception {
        account.setAgentStatus("bob@x.test", "online");
        account.setAgentStatus("carol@x.test", "online");
        String nick = account.addVisitor("Visitor 2");
        account.startChat(nick, "Hello?");
        ChatActivity chat = serveFromHome();
        choose(chat, R.id.invite_agent);
        AgentInviteTransferActivity invite = run.follow(AgentInviteTransferActivity.class);
        RecyclerView list = invite.findViewById(R.id.agentList);
        assertTrue(run.await(() -> SignedInApp.texts(list).equals(Arrays.asList("Bob B", "Carol C"))));

        MenuItem search = shadowOf(invite).getOptionsMenu().findItem(R.id.action_search);
        assertTrue(search.expandActionView());
        ((SearchView) search.getActionView()).setQuery("CA", false);
        // Query CA matches a name that starts with different case, so the filter ignores case.
        assertTrue("names starting with the query: " + SignedInApp.texts(list), run.await(() ->
                SignedInApp.texts(list).equals(Arrays.asList("Carol C"))));
        row(list, "Carol C").performClick();
        // Idles so the confirm dialog exists before it is looked up.
        SignedInApp.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("confirm dialog", confirm != null && confirm.isShowing());
        // Dialog texts in view order: the title with the chosen name, then the two buttons.
        assertEquals(Arrays.asList("Invite agent: Carol C", "Cancel", "Invite"), SignedInApp.texts(confirm.getWindow().getDecorView()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("carol invited", run.await(() -> agentsOf(nick).contains("1003$bool")));
        assertTrue(invite.isFinishing());
    }

    @Test
    public void litePackageHasNoInviteOrTransfer() throws Exception {
        // Stops the default back end so a new one can start with edited account data.
        run.stop();
        JsonObject data = JsonParser.parseString(Files.readString(StandInServer.dataDir().resolve("accounts.json")))
                .getAsJsonObject();
        // Marking the first account's package as lite must drop invite and transfer from the chat
        // menu while other actions remain.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("package", "lite");
        run = new SignedInApp(data);
        run.server.account().startChat(run.server.account().addVisitor("Visitor 2"), "Hello?");
        ChatActivity chat = serveFromHome();
        assertTrue("other actions stay", has(chat, R.id.request_rating));
        assertFalse(has(chat, R.id.invite_agent) || has(chat, R.id.transfer_chat));
    }

    @Test
    public void editOwnProfileNameAndTitle() throws Exception {
        MainActivity home = (MainActivity) run.home();
        home.findViewById(R.id.navEditProfileButton).performClick();
        AgentProfileActivity profile = run.follow(AgentProfileActivity.class);
        assertNotNull("profile screen", profile);
        TextView name = profile.findViewById(R.id.agentProfileName), title = profile.findViewById(R.id.agentProfileTag);
        assertTrue("own profile shown", run.await(() -> "Alice A".equals(name.getText().toString())
                && "Support lead".equals(title.getText().toString())));

        name.setText("Alice Boss");
        title.setText("Team lead");
        // Saving closes the screen, shows a toast, stores both fields on the server and sends
        // client.save_agent_preferences with the email unchanged.
        choose(profile, R.id.saveAgentProfile);
        assertTrue(profile.isFinishing());
        assertEquals(profile.getString(R.string.zopim_android_agent_profile_save_msg), ShadowToast.getTextOfLatestToast());
        assertTrue("kept by the stand-in", run.await(() -> "Alice Boss".equals(account.agent("1001").displayName())
                && "Team lead".equals(account.agent("1001").title())));
        JsonObject sent = run.server.requests("client.save_agent_preferences").get(0);
        assertEquals("email unchanged", "alice@x.test", sent.get("email").getAsString());
        assertEquals(home, run.back());
        TextView drawerName = home.findViewById(R.id.navProfileName);
        // The drawer on home picks up the new name.
        assertTrue("drawer shows the new name", run.await(() -> "Alice Boss".equals(drawerName.getText().toString())));
    }

    @Test
    public void profileSaveNeedsAChangedNonEmptyName() throws Exception {
        run.home().findViewById(R.id.navEditProfileButton).performClick();
        AgentProfileActivity profile = run.follow(AgentProfileActivity.class);
        TextView name = profile.findViewById(R.id.agentProfileName);
        assertTrue(run.await(() -> "Alice A".equals(name.getText().toString())));
        assertNull("nothing changed: no save", saveItem(profile));

        // Emptying the name shows the invalid-name view and disables save, and any non-empty
        // change enables it again.
        name.setText("");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.invalidNameView).getVisibility());
        assertFalse("empty name: save disabled", saveItem(profile).isEnabled());
        name.setText("Al");
        assertEquals(View.GONE, profile.findViewById(R.id.invalidNameView).getVisibility());
        assertTrue(saveItem(profile).isEnabled());
        ((TextView) profile.findViewById(R.id.agentProfileTag)).setText("Support lead");
        // With both fields back at their saved values the save item is hidden again, and no save
        // request was ever sent.
        name.setText("Alice A");
        assertNull("back to the saved values: no save", saveItem(profile));
        assertTrue(run.server.requests("client.save_agent_preferences").isEmpty());
    }

    /** Alice signs in and serves the waiting chat from home's incoming bar. */
    private ChatActivity serveFromHome() throws Exception {
        MainActivity home = (MainActivity) run.home();
        View bar = home.findViewById(R.id.incomingBar);
        // Waits for the bar, because the chat started on the server reaches the app only after
        // sign-in.
        assertTrue("incoming bar", run.await(() -> bar.getVisibility() == View.VISIBLE));
        home.findViewById(R.id.serveIncomingButton).performClick();
        ChatActivity chat = run.follow(ChatActivity.class);
        assertNotNull("served chat", chat);
        assertTrue("served", run.await(() -> chat.findViewById(R.id.chatInputBar).getVisibility() == View.VISIBLE));
        return chat;
    }

    /** Picks a menu item once the screen's menu shows it, as the agent does. */
    private void choose(android.app.Activity screen, int item) throws InterruptedException {
        // Waits until the item is visible before clicking it, failing with a message if it never
        // appears.
        assertTrue("menu item shown", run.await(() -> has(screen, item)));
        shadowOf(screen).clickMenuItem(item);
    }

    /**
     * Idles the main looper so any pending menu rebuild has run, then requires the item to exist
     * and be visible. A screen without a menu yet gives false.
     */
    private static boolean has(android.app.Activity screen, int item) {
        SignedInApp.idle();
        Menu menu = shadowOf(screen).getOptionsMenu();
        return menu != null && menu.findItem(item) != null && menu.findItem(item).isVisible();
    }

    /** The save item of the profile screen's menu as the action bar shows it, or null. */
    private static MenuItem saveItem(AgentProfileActivity profile) {
        // Unlike has, this returns the item even when it is hidden, so callers can check
        // isEnabled. Null means there is no menu or no such item.
        SignedInApp.idle();
        Menu menu = shadowOf(profile).getOptionsMenu();
        return menu == null ? null : menu.findItem(R.id.saveAgentProfile);
    }

    /**
     * Agent keys from the server's visitor snapshot, or an empty set when the visitor, its agents
     * field or that field as an object is missing.
     */
    private Set<String> agentsOf(String nick) {
        JsonObject v = account.visitorSnapshot(nick);
        return v == null || !v.has("agents") || !v.get("agents").isJsonObject()
                ? Set.of() : v.getAsJsonObject("agents").keySet();
    }

    /**
     * getCurrent picks the drawable the row currently shows when the image is a container
     * drawable.
     */
    private static int dot(View row) {
        return center(((ImageView) row.findViewById(R.id.agentStatusImage)).getDrawable().getCurrent());
    }

    private static int color(android.app.Activity screen, int drawable) {
        return center(screen.getDrawable(drawable));
    }

    /** The colour at the middle of a placeholder image (one solid shape). */
    private static int center(Drawable drawable) {
        // Samples the middle pixel, for example (5, 5) in a 10×10 bitmap; a drawable that is not a
        // BitmapDrawable fails the cast.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String str(JsonObject e, String key) {
        // Null when the key is absent or JSON null, so comparing it with an expected string just
        // fails.
        return e.has(key) && !e.get(key).isJsonNull() ? e.get(key).getAsString() : null;
    }

    /** The list row that shows the text. */
    static View row(RecyclerView list, String text) {
        // Checks only the rows currently attached. A row scrolled out of view is not found, and
        // the error then lists the visible texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + SignedInApp.texts(list));
    }
}
