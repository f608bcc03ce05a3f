/*
 * Drives the home screen against the test server: the visitors list grouped into state sections,
 * the chats tab, the tab counters, and the incoming bar that serves the next chat. Each test seeds
 * visitors and chats on the server's Account before or after signIn, then reads the lists through
 * names(), rows() and row(). rows() pairs each visitor row with the section header that the list's
 * SectionDecoration would draw for its adapter position.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zopim.android.R;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recycler.SectionDecoration;

import standin.Account;

/** Home with the visitors and chats tabs and the incoming bar, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    private SignedInApp run;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
    }

    @After
    public void stopBackEnd() {
        run.stop();
    }

    @Test
    public void visitorsChatsServeLeaveAndTap() throws Exception {
        Account account = run.server.account();
        // The seeded visitor is only browsing, while the added one asks "Hello?" before sign-in,
        // so home opens with one incoming chat and one active visitor.
        String browsing = account.visitorNicks().get(0); // "Visitor 1" on "Product 1", from accounts.json
        String waiting = account.addVisitor("Visitor 2");
        String channel = account.startChat(waiting, "Hello?");

        run.signIn("alice@x.test", "alice-pass-1");
        MainActivity home = run.follow(MainActivity.class);
        assertNotNull("home screen", home);
        RecyclerView visitors = home.findViewById(R.id.visitorsList);
        RecyclerView chats = home.findViewById(R.id.chatsList);
        assertTrue("both visitors with state and page: " + rows(visitors), run.await(() -> {
            List<String> rows = rows(visitors);
            return rows.contains("Incoming chats (1): Visitor 2, Hello?")
                    && rows.contains("Active (1): Visitor 1, Product 1, https://shop.test/p/1");
        }));
        View tabs = home.findViewById(R.id.tabs);
        // Before anything is served the tabs count both visitors and no chats.
        assertEquals(Arrays.asList("2 Visitors", "0 Chats"), SignedInApp.texts(tabs));
        View bar = home.findViewById(R.id.incomingBar);
        assertTrue("incoming bar", run.await(() -> bar.getVisibility() == View.VISIBLE));

        home.findViewById(R.id.serveIncomingButton).performClick();
        ChatActivity served = run.follow(ChatActivity.class);
        assertNotNull("chat screen for the served chat", served);
        // Serving sends exactly one chat.serve_next request to the server.
        assertEquals(1, run.server.requests("chat.serve_next").size());
        assertTrue("served chat shown", run.await(() -> "Visitor 2".equals(String.valueOf(served.getSupportActionBar().getTitle()))
                && SignedInApp.texts(served.getWindow().getDecorView()).contains("Hello?")));
        // The chat log on the server shows the signed-in agent, nick agent:1001, joining the
        // served channel.
        assertTrue("alice joined " + channel, run.await(() -> account.chatLog(channel).stream().anyMatch(e ->
                "agent:1001".equals(e.get("nick$string").getAsString())
                        && "chat.memberjoin".equals(e.get("type$string").getAsString()))));
        assertEquals(home, run.back());
        assertTrue("chats tab lists the chat: " + SignedInApp.texts(chats),
                run.await(() -> SignedInApp.texts(chats).contains("Visitor 2")));
        // One served chat turns the tab to the singular "1 Chat".
        assertEquals(Arrays.asList("2 Visitors", "1 Chat"), SignedInApp.texts(tabs));
        assertTrue("served section: " + rows(visitors),
                run.await(() -> rows(visitors).contains("Currently served (1): Visitor 2, Hello?")));

        // A visitor who leaves on the server drops out of the list with no action in the app.
        account.visitorLeaves(browsing);
        assertTrue("left visitor gone: " + SignedInApp.texts(visitors),
                run.await(() -> !SignedInApp.texts(visitors).contains("Visitor 1")));

        row(visitors, "Visitor 2").performClick();
        ChatActivity tapped = run.follow(ChatActivity.class);
        assertNotNull("chat screen for the tapped visitor", tapped);
        // Tapping the row opens the chat with the server's own visitor key and chat id in its
        // intent extras.
        assertEquals(waiting, tapped.getIntent().getStringExtra("visitor.key"));
        assertEquals(channel, tapped.getIntent().getStringExtra("chat.id"));
        assertTrue("its chat shown", run.await(() -> "Visitor 2".equals(String.valueOf(tapped.getSupportActionBar().getTitle()))
                && SignedInApp.texts(tapped.getWindow().getDecorView()).contains("Hello?")));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void visitorsGroupByStateInFixedOrderOldestFirst() throws Exception {
        Account account = run.server.account();
        // The seeded visitor is removed so that only the visitors added here appear.
        account.visitorLeaves(account.visitorNicks().get(0));
        String later = visitor(account, "Later", 1_700_000_003_000L, "online");
        visitor(account, "Earlier", 1_700_000_001_000L, "online");
        visitor(account, "Idler", 1_700_000_002_000L, "idle");
        visitor(account, "Clicker", 1_700_000_004_000L, "clicked");
        // Gone is offline and so is expected to appear nowhere in the list.
        visitor(account, "Gone", 1_700_000_000_000L, "offline");
        account.startChat(visitor(account, "Asker", 1_700_000_005_000L, "online"), "Hi");

        run.signIn("alice@x.test", "alice-pass-1");
        MainActivity home = run.follow(MainActivity.class);
        RecyclerView visitors = home.findViewById(R.id.visitorsList);
        // Sections come in the fixed order incoming, clicked, active, idle, and within a section
        // the earlier start$time comes first: Earlier (…001_000) before Later (…003_000).
        List<String> expected = Arrays.asList("Incoming chats (1): Asker, Hi", "Clicked chat button (1): Clicker",
                "Active (2): Earlier", "Active (2): Later", "Idle (1): Idler");
        assertTrue(expected + " " + rows(visitors), run.await(() -> rows(visitors).equals(expected)));

        JsonObject idle = new JsonObject();
        idle.addProperty("state$string", "idle");
        // Later turns idle and follows Idler (…002_000) there, while Earliest (…000_500) goes
        // ahead of Earlier in the active section.
        account.updateVisitor(later, idle);
        visitor(account, "Earliest", 1_700_000_000_500L, "online");
        List<String> moved = Arrays.asList("Incoming chats (1): Asker, Hi", "Clicked chat button (1): Clicker",
                "Active (2): Earliest", "Active (2): Earlier", "Idle (2): Idler", "Idle (2): Later");
        assertTrue(moved + " " + rows(visitors), run.await(() -> rows(visitors).equals(moved)));
    }

    @Test
    public void chatsTabListsOnlyMyServedChatsOldestFirst() throws Exception {
        Account account = run.server.account();
        String older = account.addVisitor("Older chat");
        // The triggered message starts this visitor's chat before the other asks, even though this
        // visitor asks second.
        account.triggerMessage(older, "Can I help?"); // its chat starts here, before it asks
        Thread.sleep(20);
        String first = account.addVisitor("First asker");
        account.startChat(first, "One");
        account.startChat(older, "Two");
        Thread.sleep(20); // chats starting in the same millisecond count as one to the list
        // Still waiting is the third request; it is never served, so it must not appear in the
        // chats tab.
        account.startChat(account.addVisitor("Still waiting"), "Three");

        run.signIn("alice@x.test", "alice-pass-1");
        MainActivity home = run.follow(MainActivity.class);
        RecyclerView chats = home.findViewById(R.id.chatsList);
        // Each pass serves the next request in the queue and comes back home, so two chats end up
        // served.
        for (int served = 0; served < 2; served++) {
            View bar = home.findViewById(R.id.incomingBar);
            assertTrue("incoming bar", run.await(() -> bar.getVisibility() == View.VISIBLE));
            home.findViewById(R.id.serveIncomingButton).performClick();
            assertNotNull(run.follow(ChatActivity.class));
            assertEquals(home, run.back());
        }
        assertTrue("served by the stand-in's queue, oldest request first", run.await(() ->
                account.chatLog(first).stream().anyMatch(e -> "agent:1001".equals(e.get("nick$string").getAsString()))));
        // The chats tab orders by chat start, so Older chat leads although First asker asked
        // first.
        List<String> expected = Arrays.asList("Older chat", "First asker");
        assertTrue(expected + " " + names(chats), run.await(() -> names(chats).equals(expected)));

        // When the visitor leaves, their chat is dropped from the chats tab.
        account.visitorLeaves(older);
        assertTrue(names(chats).toString(), run.await(() -> names(chats).equals(Arrays.asList("First asker"))));
    }

    /**
     * Adds a visitor with the given start$time, then sets their state through an update, and
     * returns the visitor's nick.
     */
    private static String visitor(Account account, String name, long start, String state) {
        JsonObject props = new JsonObject();
        props.addProperty("start$time", start);
        String nick = account.addVisitor(name, null, props);
        JsonObject update = new JsonObject();
        update.addProperty("state$string", state);
        account.updateVisitor(nick, update);
        return nick;
    }

    /** The name on each row of a list, top to bottom. */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = SignedInApp.texts(list.getChildAt(i));
            if (!texts.isEmpty()) {
                out.add(texts.get(0));
            }
        }
        return out;
    }

    /** Each visitor row as "section header: its texts"; the headers are drawn by the list's decoration. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // This assumes the first decoration is the SectionDecoration; it is asked for the header
        // of each row's adapter position.
        SectionDecoration sections = (SectionDecoration) list.getItemDecorationAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            List<String> texts = SignedInApp.texts(child);
            int position = list.getChildAdapterPosition(child);
            // Rows with no text or no adapter position, such as rows being removed, are left out.
            if (!texts.isEmpty() && position != RecyclerView.NO_POSITION) {
                out.add(String.join(", ", SignedInApp.texts(sections.getHeaderView(list, position)))
                        + ": " + String.join(", ", texts));
            }
        }
        return out;
    }

    private static View row(RecyclerView list, String text) {
        // Unlike the row() in ChatHistoryTest, this one doesn't idle first, so it sees only the
        // rows laid out at the time of the call.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
