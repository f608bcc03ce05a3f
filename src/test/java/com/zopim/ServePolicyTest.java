/*
 * Checks the guard in front of serving the next chat in two ways. Directly, the SERVE action is
 * dispatched through an ActionDispatcher with no session or an unloaded one; end to end, an agent
 * whose role forbids joining visitors signs in and taps Serve. In every case nothing may be
 * served, and a toast must give the reason.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zopim.android.R;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import actions.ActionCallback;
import actions.ActionDispatcher;
import actions.ActionPolicy;
import actions.ChatAction;
import app.chat.session.AgentSession;
import standin.Account;
import standin.StandInServer;

/** The serve-next policy behind the incoming bar's Serve. */
@RunWith(RobolectricTestRunner.class)
public class ServePolicyTest {

    @Test
    public void serveWaitsForALoadedSession() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each callback in order, so both dispatches are checked in one list.
        List<String> results = new ArrayList<>();
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onConfirmed() {
                results.add("confirmed");
            }

            @Override
            public void onCancelled() {
                results.add("cancelled");
            }
        };
        ActionDispatcher dispatcher = new ActionDispatcher(new ActionPolicy());
        // A null session and a newly built AgentSession that no connection has loaded must both
        // end in onCancelled, never onConfirmed.
        dispatcher.dispatch(ChatAction.SERVE, null, screen, callback);
        dispatcher.dispatch(ChatAction.SERVE, new AgentSession(), screen, callback);
        assertEquals(Arrays.asList("cancelled", "cancelled"), results);
        // Only the latest toast is read, so this checks that the second dispatch showed the
        // connecting message.
        assertEquals(screen.getString(R.string.zopim_android_connection_connecting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentWhoMayNotJoinIsNotServed() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(StandInServer.dataDir().resolve("accounts.json")))
                .getAsJsonObject();
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("roles").getAsJsonObject("agent")
                .addProperty("visitor.join", "none");
        SignedInApp run = new SignedInApp(data);
        try {
            Account account = run.server.account();
            String waiting = account.addVisitor("Waiting", 2L, null); // in Bob's department
            account.startChat(waiting, "Anyone?");
            run.signIn("bob@x.test", "bob-pass-2");
            MainActivity home = run.follow(MainActivity.class);
            assertNotNull("home screen", home);
            View bar = home.findViewById(R.id.incomingBar);
            assertTrue("incoming bar", run.await(() -> bar.getVisibility() == View.VISIBLE));
            // Drains the started-activity queue, so the loop after the tap only sees screens that
            // the tap opened.
            while (shadowOf(run.app).getNextStartedActivity() != null) {
                // screens opened before the tap
            }

            home.findViewById(R.id.serveIncomingButton).performClick();
            SignedInApp.idle();
            assertEquals(home.getString(R.string.zopim_android_permission_chat_join), ShadowToast.getTextOfLatestToast());
            // A screen started by the tap may belong to another package or have no component, but
            // none may be the chat screen.
            for (Intent next; (next = shadowOf(run.app).getNextStartedActivity()) != null; ) {
                assertTrue(String.valueOf(next), next.getComponent() == null
                        || !ChatActivity.class.getName().equals(next.getComponent().getClassName()));
            }
            assertEquals(0, run.server.requests("chat.serve_next").size());
            assertEquals("incoming", account.visitorSnapshot(waiting).get("state$string").getAsString());
        } finally {
            run.stop();
        }
    }
}
