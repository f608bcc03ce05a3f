/*
 * Exercises the visitor profile screen opened from a served chat: editing and saving its fields,
 * the email and phone actions, the past sessions tab, limits that depend on the signed-in agent,
 * recreation, visitor state toasts, and the in-app web viewer for a visited page. startBackEnd
 * builds a fresh SignedInApp for each test and keeps its account and the first visitor nick. Tests
 * change that visitor through account calls before a chat is served. servedChat signs in, serves
 * the incoming chat from the home screen and returns the chat screen, and profile opens the
 * profile from it through the visitor_info menu item.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zopim.android.R;
import com.zopim.host.ShadowLoadingWebView;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.pastchat.PastChatActivity;
import com.zopim.ui.visitor.VisitorActivity;
import com.zopim.ui.visitor.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Account;

/** The visitor's profile opened from a chat, its details saved to the stand-in, and its past sessions; a visited page in the web page viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VisitorProfileTest {

    private SignedInApp run;
    private Account account;
    /**
     * The key for every account call about the visitor under test.
     */
    private String nick;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        account = run.server.account();
        nick = account.visitorNicks().get(0); // "Visitor 1", with past session S-100 in accounts.json
    }

    @After
    public void stopBackEnd() {
        run.stop();
    }

    @Test
    public void detailsEditSaveAndPastSessions() throws Exception {
        // The page is set before the chat starts, so the profile lists a page titled Product 1.
        visited("https://shop.test/p/1");
        ChatActivity chat = servedChat();
        VisitorActivity profile = profile(chat);
        RecyclerView list = profile.findViewById(R.id.profileList);
        assertTrue("details and visited page: " + SignedInApp.texts(list), run.await(() ->
                SignedInApp.texts(list).contains("Product 1")
                        && "Visitor 1".equals(value(list, R.string.zopim_android_visitor_edit_name_label))
                        && "v1@x.test".equals(value(list, R.string.zopim_android_visitor_profile_email))));

        // An invalid address turns off the save item and shows the invalid_email text in the list.
        field(list, R.string.zopim_android_visitor_profile_email).setText("not-an-address");
        SignedInApp.idle();
        assertFalse("invalid email: no save", shadowOf(profile).getOptionsMenu().findItem(R.id.saveVisitorProfile).isEnabled());
        assertTrue(SignedInApp.texts(list).contains(run.app.getString(R.string.zopim_android_invalid_email)));

        field(list, R.string.zopim_android_visitor_edit_name_label).setText("Vera Visitor");
        field(list, R.string.zopim_android_visitor_profile_email).setText("vera@x.test");
        field(list, R.string.zopim_android_visitor_profile_phone_number).setText("+15550100");
        field(list, R.string.zopim_android_visitor_profile_notes).setText("prefers email");
        SignedInApp.idle();
        assertTrue(shadowOf(profile).getOptionsMenu().findItem(R.id.saveVisitorProfile).isEnabled());
        shadowOf(profile).clickMenuItem(R.id.saveVisitorProfile);
        // The save toast appears at once; the server update is awaited separately below.
        assertEquals(run.app.getString(R.string.zopim_android_profile_save_msg), ShadowToast.getTextOfLatestToast());
        // The server stores each field under a typed key such as email$string.
        assertTrue("stand-in keeps them", run.await(() -> {
            JsonObject v = account.visitorSnapshot(nick);
            return "Vera Visitor".equals(v.get("display_name$string").getAsString())
                    && "vera@x.test".equals(v.get("email$string").getAsString())
                    && "+15550100".equals(v.get("phone$string").getAsString())
                    && "prefers email".equals(v.get("notes$string").getAsString());
        }));
        // The profile's title follows the saved display name.
        assertTrue("profile title", run.await(() -> "Vera Visitor".equals(String.valueOf(profile.getSupportActionBar().getTitle()))));
        SignedInApp.idle();
        // Clears the queue of started intents, so the next two reads return only the mail and dial
        // intents.
        shadowOf(run.app).clearNextStartedActivities();
        ((View) field(list, R.string.zopim_android_visitor_profile_email).getParent()).findViewById(R.id.editableFieldIcon).performClick();
        // The icon beside the email field starts a mailto: intent with the saved address.
        assertEquals("mail app", "mailto:vera@x.test", shadowOf(run.app).getNextStartedActivity().getDataString());
        ((View) field(list, R.string.zopim_android_visitor_profile_phone_number).getParent()).findViewById(R.id.editableFieldIcon).performClick();
        // The tel: data holds the URI-encoded number, so the plus sign appears escaped.
        assertEquals("dialer", "tel:" + Uri.encode("+15550100"), shadowOf(run.app).getNextStartedActivity().getDataString());

        ViewPager pager = profile.findViewById(R.id.viewPager);
        // Page 1 of the pager is the past sessions tab.
        pager.setCurrentItem(1);
        RecyclerView sessions = profile.findViewById(R.id.pastChatsList);
        assertTrue("past session listed: " + SignedInApp.texts(sessions), run.await(() ->
                SignedInApp.texts(sessions).contains("Sure, one moment")));
        // S-100 holds the reply "Sure, one moment", and its row opens the full transcript.
        row(sessions, "Sure, one moment").performClick();
        PastChatActivity past = run.follow(PastChatActivity.class);
        assertNotNull("past chat screen", past);
        assertTrue("its transcript", run.await(() -> SignedInApp.texts(past.getWindow().getDecorView())
                .containsAll(List.of("Hello? I need a refund", "Sure, one moment"))));

        // The first back leaves the past chat; the second leaves the profile and returns the chat
        // screen.
        run.back();
        assertEquals(chat, run.back());
        // The chat's title must pick up the name saved in the profile.
        assertTrue("chat shows the new name", run.await(() ->
                "Vera Visitor".equals(String.valueOf(chat.getSupportActionBar().getTitle()))));
    }

    @Test
    public void roleWithoutEmailEditSavesOnlyTheNotes() throws Exception {
        // The chat is started before anyone signs in, so it is waiting when Bob does.
        account.startChat(nick, "Hi again");
        VisitorActivity profile = profile(servedChat("bob@x.test", "bob-pass-2"));
        RecyclerView list = profile.findViewById(R.id.profileList);
        assertTrue(run.await(() -> "v1@x.test".equals(value(list, R.string.zopim_android_visitor_profile_email))));
        // Bob can edit the name but not the email.
        assertFalse("email locked", field(list, R.string.zopim_android_visitor_profile_email).isEnabled());
        assertTrue(field(list, R.string.zopim_android_visitor_edit_name_label).isEnabled());

        field(list, R.string.zopim_android_visitor_profile_notes).setText("asked twice");
        SignedInApp.idle();
        shadowOf(profile).clickMenuItem(R.id.saveVisitorProfile);
        assertTrue(run.await(() -> "asked twice".equals(account.visitorSnapshot(nick).get("notes$string").getAsString())));
        // The first update_visitor_scribe request holds only id and notes beside the protocol keys
        // __type and __messageID, so unchanged fields are not sent.
        JsonObject sent = run.server.requests("client.update_visitor_scribe").get(0);
        assertEquals("only the notes", java.util.Set.of("__type", "id", "notes", "__messageID"), sent.keySet());
    }

    @Test
    public void ownRoleListsOnlyItsOwnSessionsFromAChatUpdate() throws Exception {
        account.startChat(nick, "Hi again");
        VisitorActivity profile = profile(servedChat("bob@x.test", "bob-pass-2"));
        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView sessions = profile.findViewById(R.id.pastChatsList);
        SignedInApp.idle();
        // A channel update is fed straight into the chat model, as the server would push it: on
        // the first channel, S-200 served by agent 1002 and S-201 by 1001.
        run.app.getChatModel().parse(new String[] {"{\"path\":\"livechat.channels\",\"update\":{\""
                + account.channels().get(0) + "\":{\"sessions\":{" + session("S-200", "1002", 1700500000000L, "Bob served this")
                + "," + session("S-201", "1001", 1700600000000L, "Alice served this") + "}}}}"});
        assertTrue("Bob's own session: " + SignedInApp.texts(sessions), run.await(() ->
                SignedInApp.texts(sessions).contains("Bob served this")));
        // Bob, signed in here, sees the session of agent 1002 but not the one of 1001.
        assertFalse("not Alice's", SignedInApp.texts(sessions).contains("Alice served this"));
    }

    /** A past session of a chat node, as the server sends it: the agent joins and answers. */
    private static String session(String id, String agentId, long ts, String message) {
        // Log keys are timestamps, with the join at ts and the message at ts + 1, so the message
        // follows the join; ts 1700500000000 gives keys 1700500000000 and 1700500000001. The
        // message is inserted unescaped, so it must hold no quotes or backslashes.
        return "\"" + id + "\":{\"start$time\":" + ts + ",\"agents$string\":\"Agent " + agentId + "\",\"type$int\":1,\"log\":{\""
                + ts + "\":{\"type$string\":\"chat.memberjoin\",\"nick$string\":\"agent:" + agentId + "\",\"timestamp$int\":" + ts
                + "},\"" + (ts + 1) + "\":{\"type$string\":\"chat.msg\",\"nick$string\":\"agent:" + agentId
                + "\",\"msg$string\":\"" + message + "\",\"timestamp$int\":" + (ts + 1) + "}}}";
    }

    @Test
    public void profileAndPastChatKeepTheirContentWhenRecreated() throws Exception {
        account.startChat(nick, "Hi again");
        profile(servedChat());
        // recreate returns a new instance, so every view is looked up again on it.
        VisitorActivity profile = (VisitorActivity) run.recreate();
        RecyclerView list = profile.findViewById(R.id.profileList);
        assertTrue("details again", run.await(() -> "v1@x.test".equals(value(list, R.string.zopim_android_visitor_profile_email))));
        // A count of 2 rather than 4 shows that the restored tab fragments are not added a second
        // time.
        assertEquals("the tab fragments are reused", 2, profile.getSupportFragmentManager().getFragments().size());

        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView sessions = profile.findViewById(R.id.pastChatsList);
        assertTrue(run.await(() -> SignedInApp.texts(sessions).contains("Sure, one moment")));
        row(sessions, "Sure, one moment").performClick();
        run.follow(PastChatActivity.class);
        // The past chat screen is recreated as well and must load its transcript again.
        PastChatActivity past = (PastChatActivity) run.recreate();
        assertTrue("transcript again", run.await(() -> SignedInApp.texts(past.getWindow().getDecorView())
                .contains("Hello? I need a refund")));
    }

    @Test
    public void profileTellsWhenTheVisitorEndsTheChatOrLeaves() throws Exception {
        account.startChat(nick, "Hi again");
        VisitorActivity profile = profile(servedChat());
        assertTrue(run.await(() -> "Visitor 1".equals(String.valueOf(profile.getSupportActionBar().getTitle()))));

        // a visitor without visited pages (direct traffic only): each update keeps the list in step
        JsonObject ended = new JsonObject();
        // Going online after a chat tells the profile the visitor ended it; going offline next
        // says they left. Each shows a toast with the visitor's name.
        ended.addProperty("state$string", "online");
        account.updateVisitor(nick, ended);
        assertTrue("ended toast", run.await(() -> run.app.getString(R.string.zopim_android_visitor_ended_chat, "Visitor 1")
                .equals(ShadowToast.getTextOfLatestToast())));
        JsonObject left = new JsonObject();
        left.addProperty("state$string", "offline");
        account.updateVisitor(nick, left);
        assertTrue("left toast", run.await(() -> run.app.getString(R.string.zopim_android_visitor_left_chat, "Visitor 1")
                .equals(ShadowToast.getTextOfLatestToast())));
        // Neither update closes the profile.
        assertFalse("the profile stays", profile.isFinishing());
    }

    @Test
    @Config(shadows = ShadowLoadingWebView.class)
    public void visitedPageOpensInTheWebViewer() throws Exception {
        List<String> served = new CopyOnWriteArrayList<>();
        // A local HTTP server on loopback, port 0 so the system picks a free port; each path is
        // recorded and names the page title, so /p/1 gives "Page /p/1".
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            byte[] body = ("<html><head><title>Page " + path + "</title></head><body><a href=\"/p/2\">next</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // The content length is the exact byte length of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        try {
            String base = "http://localhost:" + site.getAddress().getPort();
            visited(base + "/p/1");
            VisitorActivity profile = profile(servedChat());
            RecyclerView list = profile.findViewById(R.id.profileList);
            assertTrue(run.await(() -> SignedInApp.texts(list).contains("Product 1")));
            // A click on the path view opens the web viewer for the visited URL.
            row(list, "Product 1").findViewById(R.id.visitorProfilePathView).performClick();
            WebViewActivity web = run.follow(WebViewActivity.class);
            assertNotNull("web page viewer", web);
            WebView page = web.findViewById(R.id.webView);
            assertTrue("JavaScript on", page.getSettings().getJavaScriptEnabled());
            // Waits both for the title taken from the loaded page and for the WebView to show.
            assertTrue("the page shows with its title", run.await(() -> title(web).equals("Page /p/1")
                    && page.getVisibility() == View.VISIBLE));
            assertTrue(served.contains("/p/1"));

            page.loadUrl(base + "/p/2"); // the user follows the page's link
            assertTrue(run.await(() -> title(web).equals("Page /p/2")));
            // Leaving and coming back must not load again: the last loaded URL stays /p/2.
            run.leaveApp();
            run.comeBack();
            assertEquals("no reload on coming back", base + "/p/2", shadowOf(page).getLastLoadedUrl());
            SignedInApp.idle();
            assertEquals("the title stays the page's", "Page /p/2", title(web));
            // Back steps through the WebView's history first, and the viewer finishes only when no
            // page is left to go back to.
            pressBack(web);
            assertTrue("back goes to the previous page", run.await(() -> title(web).equals("Page /p/1")));
            assertFalse(web.isFinishing());
            pressBack(web);
            assertTrue("then leaves the viewer", web.isFinishing());
        } finally {
            // The site is stopped with no delay, even after a failed assertion.
            site.stop(0);
        }
    }

    private static String title(WebViewActivity web) {
        return String.valueOf(web.getSupportActionBar().getTitle());
    }

    private static void pressBack(WebViewActivity web) {
        // Down then up, as a real key press sends; idling afterwards lets the back handling run.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        SignedInApp.idle();
    }

    /** The visitor, who browsed the page (titled "Product 1"), asks for a chat. */
    private void visited(String url) {
        // The visitor's webpath holds one entry, keyed "1", with the page title and URL; it is set
        // before startChat so the chat arrives with the page known.
        JsonObject page = new JsonObject();
        page.addProperty("page_title$string", "Product 1");
        page.addProperty("page_url$string", url);
        JsonObject webpath = new JsonObject();
        webpath.add("1", page);
        JsonObject props = new JsonObject();
        props.add("webpath", webpath);
        account.updateVisitor(nick, props);
        account.startChat(nick, "Hi again");
    }

    private VisitorActivity profile(ChatActivity chat) throws Exception {
        // The visitor_info menu item on the chat opens the profile.
        shadowOf(chat).clickMenuItem(R.id.visitor_info);
        VisitorActivity profile = run.follow(VisitorActivity.class);
        assertNotNull("profile screen", profile);
        return profile;
    }

    private ChatActivity servedChat() throws Exception {
        return servedChat("alice@x.test", "alice-pass-1");
    }

    private ChatActivity servedChat(String email, String password) throws Exception {
        // Signing in as the given agent decides which edits and sessions the profile allows.
        run.signIn(email, password);
        MainActivity home = run.follow(MainActivity.class);
        View bar = home.findViewById(R.id.incomingBar);
        // The incoming bar shows the waiting chat, and its serve button takes it.
        assertTrue("incoming bar", run.await(() -> bar.getVisibility() == View.VISIBLE));
        home.findViewById(R.id.serveIncomingButton).performClick();
        ChatActivity chat = run.follow(ChatActivity.class);
        assertNotNull("chat screen", chat);
        // Waits for the visitor's first message, so the chat is fully shown before use.
        assertTrue("chat shown", run.await(() -> SignedInApp.texts(chat.getWindow().getDecorView()).contains("Hi again")));
        return chat;
    }

    /** The input of the profile row with the given label. */
    private EditText field(RecyclerView list, int label) {
        // Unlike value, it fails with the label's text when the row is missing.
        EditText input = input(list, label);
        assertNotNull("row " + run.app.getString(label), input);
        return input;
    }

    private String value(RecyclerView list, int label) {
        EditText input = input(list, label);
        // Null while the row is not laid out, so awaited conditions stay false until it appears.
        return input == null ? null : input.getText().toString();
    }

    /**
     * Finds the row whose label equals the string resource and returns its edit text; only
     * laid-out rows are searched.
     */
    private EditText input(RecyclerView list, int label) {
        String text = run.app.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView l = list.getChildAt(i).findViewById(R.id.visitorProfileTextLabel);
            if (l != null && text.equals(l.getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.visitorProfileEditText);
            }
        }
        return null;
    }

    /**
     * Unlike the history test's row, it does not idle first and accepts any ViewGroup.
     */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
