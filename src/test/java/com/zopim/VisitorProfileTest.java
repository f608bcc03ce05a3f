package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zopim.android.R;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.pastchat.PastChatActivity;
import com.zopim.ui.visitor.VisitorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Account;

/** J15: the visitor's profile opened from a chat, its details saved to the stand-in, and its past sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VisitorProfileTest {

    private SignedInApp run;
    private Account account;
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
        JsonObject page = new JsonObject();
        page.addProperty("page_title$string", "Product 1");
        page.addProperty("page_url$string", "https://shop.test/p/1");
        JsonObject webpath = new JsonObject();
        webpath.add("1", page);
        JsonObject props = new JsonObject();
        props.add("webpath", webpath);
        account.updateVisitor(nick, props);
        account.startChat(nick, "Hi again");

        ChatActivity chat = servedChat();
        shadowOf(chat).clickMenuItem(R.id.visitor_info);
        VisitorActivity profile = run.follow(VisitorActivity.class);
        assertNotNull("profile screen", profile);
        RecyclerView list = profile.findViewById(R.id.profileList);
        assertTrue("details and visited page: " + SignedInApp.texts(list), run.await(() ->
                SignedInApp.texts(list).contains("Product 1")
                        && "Visitor 1".equals(value(list, R.string.zopim_android_visitor_edit_name_label))
                        && "v1@x.test".equals(value(list, R.string.zopim_android_visitor_profile_email))));

        field(list, R.string.zopim_android_visitor_profile_email).setText("not-an-address");
        SignedInApp.idle();
        assertFalse("invalid email: no save", shadowOf(profile).getOptionsMenu().findItem(R.id.saveVisitorProfile).isEnabled());

        field(list, R.string.zopim_android_visitor_edit_name_label).setText("Vera Visitor");
        field(list, R.string.zopim_android_visitor_profile_email).setText("vera@x.test");
        field(list, R.string.zopim_android_visitor_profile_phone_number).setText("+15550100");
        field(list, R.string.zopim_android_visitor_profile_notes).setText("prefers email");
        SignedInApp.idle();
        assertTrue(shadowOf(profile).getOptionsMenu().findItem(R.id.saveVisitorProfile).isEnabled());
        shadowOf(profile).clickMenuItem(R.id.saveVisitorProfile);
        assertEquals(run.app.getString(R.string.zopim_android_profile_save_msg), ShadowToast.getTextOfLatestToast());
        assertTrue("stand-in keeps them", run.await(() -> {
            JsonObject v = account.visitorSnapshot(nick);
            return "Vera Visitor".equals(v.get("display_name$string").getAsString())
                    && "vera@x.test".equals(v.get("email$string").getAsString())
                    && "+15550100".equals(v.get("phone$string").getAsString())
                    && "prefers email".equals(v.get("notes$string").getAsString());
        }));
        assertTrue("profile title", run.await(() -> "Vera Visitor".equals(String.valueOf(profile.getSupportActionBar().getTitle()))));

        ViewPager pager = profile.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        RecyclerView sessions = profile.findViewById(R.id.pastChatsList);
        assertTrue("past session listed: " + SignedInApp.texts(sessions), run.await(() ->
                SignedInApp.texts(sessions).contains("Sure, one moment")));
        row(sessions, "Sure, one moment").performClick();
        PastChatActivity past = run.follow(PastChatActivity.class);
        assertNotNull("past chat screen", past);
        assertTrue("its transcript", run.await(() -> SignedInApp.texts(past.getWindow().getDecorView())
                .containsAll(java.util.List.of("Hello? I need a refund", "Sure, one moment"))));

        run.back();
        assertEquals(chat, run.back());
        assertTrue("chat shows the new name", run.await(() ->
                "Vera Visitor".equals(String.valueOf(chat.getSupportActionBar().getTitle()))));
    }

    private ChatActivity servedChat() throws Exception {
        MainActivity home = (MainActivity) run.home();
        View bar = home.findViewById(R.id.incomingBar);
        assertTrue("incoming bar", run.await(() -> bar.getVisibility() == View.VISIBLE));
        home.findViewById(R.id.serveIncomingButton).performClick();
        ChatActivity chat = run.follow(ChatActivity.class);
        assertNotNull("chat screen", chat);
        assertTrue("chat shown", run.await(() -> SignedInApp.texts(chat.getWindow().getDecorView()).contains("Hi again")));
        return chat;
    }

    /** The input of the profile row with the given label. */
    private EditText field(RecyclerView list, int label) {
        EditText input = input(list, label);
        assertNotNull("row " + run.app.getString(label), input);
        return input;
    }

    private String value(RecyclerView list, int label) {
        EditText input = input(list, label);
        return input == null ? null : input.getText().toString();
    }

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

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (SignedInApp.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
