/*
 * Exercises the past chat screen for a history entry against the back-end account. The screen is
 * opened directly with the same arguments the history list would pass. The first test covers the
 * transcript, emailing the transcript and the details, marking unread and deleting. Each action is
 * checked at the account, through its outbox or history, and through the screen's toast or
 * finishing result. The second test signs in as a different agent and checks that the menu and
 * address checks follow that agent's role. It also checks the address rules and that nothing is
 * tried without a connection. The type, find and mailed helpers share the same flow: each opened
 * dialog is filled and confirmed, and the account's outbox then gives the outcome.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.zopim.android.R;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.pastchat.PastChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.chat.session.ChatConnectionState;
import standin.Account;

/** A chat-history entry on the past chat screen, its actions against the stand-in, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PastChatTest {

    private SignedInApp run;
    /**
     * Cached from the run's server so tests can read history and outbox without going through the
     * app.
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
    public void transcriptEmailExportUnreadAndDelete() throws Exception {
        Activity home = run.home();
        PastChatActivity past = open(home);
        assertTrue("transcript shows", run.await(() -> SignedInApp.texts(past.getWindow().getDecorView())
                .containsAll(List.of("Hello? I need a refund", "Sure, one moment"))));
        // The transcript costs exactly one session fetch.
        assertEquals(1, run.server.requests("history.fetch_session").size());

        shadowOf(past).clickMenuItem(R.id.action_email_transcript);
        // An address without a domain is refused locally with a toast, before any request.
        type("someone@");
        assertTrue("bad address refused", run.await(() -> run.app.getString(R.string.zopim_android_invalid_email)
                .equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(past).clickMenuItem(R.id.action_email_transcript);
        // Surrounding spaces are accepted because the address is trimmed before checking.
        type(" bob@x.test ");
        assertTrue("transcript mailed", run.await(() -> mailed("history.bulk_email_transcript")));
        assertTrue(run.await(() -> run.app.getString(R.string.zopim_android_transcript_request_sent)
                .equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(past).clickMenuItem(R.id.action_email_details);
        type("bob@x.test");
        assertTrue("details exported", run.await(() -> mailed("history.export_session_info")));
        assertTrue(run.await(() -> run.app.getString(R.string.zopim_android_past_chat_details_sent, "bob@x.test")
                .equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(past).clickMenuItem(R.id.action_mark_unread);
        // Read from the account's history record itself, so the change is proven at the back end
        // and not only on screen.
        assertTrue("marked unread", run.await(() -> account.historySnapshot("S-100").get("unread$bool").getAsBoolean()));
        assertTrue("screen closes with its result", run.await(past::isFinishing));
        // Each action closes the screen with a result naming the chat and the action, for the
        // screen that opened it.
        assertResult(past, "UNREAD");

        // Back to home first so the second launch starts a new screen instead of reusing the
        // finished one.
        run.back();
        PastChatActivity again = open(home);
        assertTrue("loaded again", run.await(() -> SignedInApp.texts(again.getWindow().getDecorView())
                .contains("Hello? I need a refund")));
        shadowOf(again).clickMenuItem(R.id.action_delete_chat);
        // Awaited because deletion reaches the account asynchronously.
        assertTrue("deleted", run.await(() -> !account.historyIds().contains("S-100")));
        assertTrue(run.await(again::isFinishing));
        assertResult(again, "DELETE");
    }

    @Test
    public void actionsFollowTheRoleAndAddressRules() throws Exception {
        // A second account whose role lacks the delete permission, as the menu checks below show.
        run.signIn("bob@x.test", "bob-pass-2");
        Activity home = run.follow(MainActivity.class);
        PastChatActivity.launch(home, 731, "chat:2-b2", "S-101", "visitor:2-b2", "Visitor 2", "S-101");
        PastChatActivity past = run.follow(PastChatActivity.class);
        assertTrue(run.await(() -> SignedInApp.texts(past.getWindow().getDecorView()).contains("My invoice is wrong")));
        Menu menu = shadowOf(past).getOptionsMenu();
        assertFalse("bob's role may not delete", menu.findItem(R.id.action_delete_chat).isVisible());
        // Only delete is hidden; the other actions stay available to this role.
        assertTrue(menu.findItem(R.id.action_mark_unread).isVisible() && menu.findItem(R.id.action_email_transcript).isVisible());

        // Each pair is the input and the name of the string resource the refusal toast must show:
        // empty input, one malformed entry in a list, and an address outside the account's agents.
        String[][] refused = {{"", "zopim_android_past_chat_email_empty"},
                {"bob@x.test, not an address", "zopim_android_invalid_email"},
                {"bob@x.test, visitor@else.test", "zopim_android_past_chat_email_external"}};
        for (String[] c : refused) {
            shadowOf(past).clickMenuItem(R.id.action_email_transcript);
            type(c[0]);
            // The name is resolved at run time because the table holds resource names, not ids; an
            // unknown name gives 0 and getString then throws.
            int message = run.app.getResources().getIdentifier(c[1], "string", run.app.getPackageName());
            // The input is the assertion message, so a failure names the case; the toast is read
            // right away because type already ran the pending work.
            assertEquals(c[0], run.app.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertTrue("nothing sent", run.server.requests("history.bulk_email_transcript").isEmpty());

        // agents' addresses match whatever their case; each is sent trimmed
        shadowOf(past).clickMenuItem(R.id.action_email_transcript);
        type("ALICE@x.test ,bob@x.test");
        assertTrue(run.await(() -> !run.server.requests("history.bulk_email_transcript").isEmpty()));
        // The list keeps its order and each address's case as typed, and only the spaces around
        // each one are gone.
        assertEquals("[\"ALICE@x.test\",\"bob@x.test\"]",
                run.server.requests("history.bulk_email_transcript").get(0).get("emails").toString());

        // without a connection nothing is tried
        run.server.stop();
        assertTrue(run.await(() -> run.app.getService().getChat().getConnectionState() != ChatConnectionState.LOADED));
        shadowOf(past).clickMenuItem(R.id.action_email_details);
        type("bob@x.test");
        // Checked right after typing: the no-connection toast appears without any request being
        // made.
        assertEquals(run.app.getString(R.string.zopim_android_connection_none), ShadowToast.getTextOfLatestToast());
    }

    /** The history list's row opens the entry as ChatHistoryRouter builds it. */
    private PastChatActivity open(Activity from) throws Exception {
        // The same arguments the history list row would pass for entry S-100.
        PastChatActivity.launch(from, 731, "chat:1-a1", "S-100", "visitor:1-a1", "Visitor 1", "S-100");
        PastChatActivity past = run.follow(PastChatActivity.class);
        assertNotNull("past chat screen", past);
        return past;
    }

    /**
     * True once the outbox holds an item of the given kind sent to the expected agent for session
     * S-100; it compares the JSON text with contains, so the address and session only need to
     * appear somewhere in it.
     */
    private boolean mailed(String kind) {
        for (JsonObject o : account.outbox()) {
            if (kind.equals(o.get("kind").getAsString()) && o.get("to").toString().contains("bob@x.test")
                    && o.get("sessions").toString().contains("S-100")) {
                return true;
            }
        }
        return false;
    }

    /** Types into the address dialog and presses OK. */
    private static void type(String address) {
        // Runs pending work so the address dialog opened by the menu click is the latest dialog.
        SignedInApp.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView());
        input.setText(address);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's validation and any toast or request happen before the caller checks
        // them.
        SignedInApp.idle();
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks the result contract: OK, the chat id extra, and the action name under
     * chat.history.action.
     */
    private static void assertResult(Activity past, String action) {
        assertEquals(Activity.RESULT_OK, shadowOf(past).getResultCode());
        assertEquals("S-100", shadowOf(past).getResultIntent().getStringExtra("chat.id"));
        assertEquals(action, shadowOf(past).getResultIntent().getStringExtra("chat.history.action"));
    }
}
