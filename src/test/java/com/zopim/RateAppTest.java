package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zendesk.toolkit.android.rateapp.repository.RateAppRepository;
import com.zopim.android.R;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.settings.feedback.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.Account;

/**
 * The rate prompt on home once the agent has answered the configured number of chats (25);
 * three stars or fewer lead to feedback with that rating, more to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    /**
     * Tag under which the prompt fragment is looked up in home's fragment manager; prompt()
     * returns null until a fragment with this tag is added.
     */
    private static final String PROMPT = "RateAppDialogFragment";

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
    public void lowRatingAfterTheCountedChatOpensFeedbackWithIt() throws Exception {
        // One short of 25, so only the chat answered below can bring the count up to the prompt;
        // the assertNull below checks that 24 alone does not show it.
        answeredChatsBefore(24);
        Account account = run.server.account();
        String nick = account.addVisitor("Visitor 2");
        account.startChat(nick, "Hello?");
        MainActivity home = (MainActivity) run.home();
        SignedInApp.idle();
        assertNull("not yet asked", prompt(home));

        // Serving the waiting chat from the incoming bar opens the chat screen, which follow picks
        // out of the activities the app starts.
        assertTrue("incoming bar", run.await(() -> home.findViewById(R.id.incomingBar).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.serveIncomingButton).performClick();
        ChatActivity chat = run.follow(ChatActivity.class);
        assertNotNull("served chat", chat);
        assertTrue("input bar", run.await(() -> chat.findViewById(R.id.chatInputBar).getVisibility() == View.VISIBLE));
        ((TextView) chat.findViewById(R.id.chatTextInput)).setText("Hi, how can I help?");
        chat.findViewById(R.id.buttonChatMsgSend).performClick();
        // Comparing the whole list to a single message checks that the visitor got exactly this
        // answer and nothing else before the test goes home.
        assertTrue("answer reaches the visitor", run.await(() ->
                account.messagesToVisitor(nick).equals(Collections.singletonList("Hi, how can I help?"))));

        // Going back resumes home, where the prompt is looked for; the await allows for the prompt
        // appearing some time after the resume rather than at once.
        assertEquals(home, run.back());
        assertTrue("asked on home", run.await(() -> prompt(home) != null && prompt(home).getDialog().isShowing()));
        View dialog = prompt(home).requireView();
        assertEquals("Enjoying Live Chat?", title(dialog));
        ((RatingBar) dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_widget)).setRating(2f);
        dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_proceed_btn).performClick();
        SignedInApp.idle();
        assertEquals("Feedback", title(dialog));
        dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_proceed_btn).performClick();

        FeedbackActivity feedback = run.follow(FeedbackActivity.class);
        assertNotNull("feedback screen", feedback);
        RatingBar rating = feedback.findViewById(R.id.ratingBar);
        // The feedback screen may set its rating after it opens, so the rating is awaited; a
        // rating of 2 must show the description Dislike it.
        assertTrue("rating carried over", run.await(() -> rating.getRating() == 2f));
        assertEquals("Dislike it", ((TextView) feedback.findViewById(R.id.ratingDescription)).getText().toString());
    }

    @Test
    public void highRatingOpensTheStorePage() throws Exception {
        // With 25 already stored the threshold is met before any chat, so the prompt shows as soon
        // as home opens.
        answeredChatsBefore(25);
        MainActivity home = (MainActivity) run.home();
        assertTrue("asked on home", run.await(() -> prompt(home) != null && prompt(home).getDialog().isShowing()));
        View dialog = prompt(home).requireView();
        ((RatingBar) dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_widget)).setRating(5f);
        dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_proceed_btn).performClick();
        SignedInApp.idle();
        assertEquals("Thanks!", title(dialog));
        dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_proceed_btn).performClick();

        // The store page is started through the application, so its intent is read from the app's
        // shadow rather than from home's.
        Intent store = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zopim.android", store.getDataString());
        SignedInApp.idle();
        assertNull("prompt closed", prompt(home));
        // A fresh repository reads the flag back from storage, showing it was persisted and not
        // just held by the dialog.
        assertTrue("not asked again", new RateAppRepository(run.app).isRateSuccessfullySubmitted());
    }

    @Test
    public void notNowPutsThePromptOffForANewPeriod() throws Exception {
        answeredChatsBefore(25);
        MainActivity home = (MainActivity) run.home();
        assertTrue("asked on home", run.await(() -> prompt(home) != null && prompt(home).getDialog().isShowing()));
        View dialog = prompt(home).requireView();
        assertEquals("Not now", ((TextView) dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_dismiss_btn)).getText().toString());
        dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_dismiss_btn).performClick();
        SignedInApp.idle();
        assertNull("prompt closed", prompt(home));

        // A new repository reads what the dismiss stored: a transaction count of -1 and an
        // interval of 84 days.
        RateAppRepository kept = new RateAppRepository(run.app);
        assertEquals("count starts again", -1, kept.getNumberOfTransactions());
        assertEquals("new period in days", 84, kept.getTimeInterval());
        // The start date is stored as text in this US pattern, and parsing it gives milliseconds.
        // Comparing against now plus 83 days rather than 84 leaves a day's slack, so a start
        // stored 84 days ahead passes even after the seconds the test took.
        long start = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).parse(kept.getStartDate()).getTime();
        assertTrue("period starts 84 days on", start > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(83));
    }

    /** The count the toolkit kept from earlier use of the app. */
    private void answeredChatsBefore(int count) {
        // Writes straight into the toolkit's own preferences file under its key, as if that many
        // chats had been answered earlier; commit writes synchronously, so the value is there
        // before home starts.
        run.app.getSharedPreferences("ZENDESK_RATE_APP", Context.MODE_PRIVATE).edit()
                .putInt("ZENDESK_RATE_APP_CURRENT_TRANSACTIONS_NUMBER", count).commit();
    }

    private static DialogFragment prompt(MainActivity home) {
        // Null while no fragment with the tag is added, which the tests use to tell apart not yet
        // asked and already closed.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(PROMPT);
    }

    private static String title(View dialog) {
        // The prompt keeps one view across its pages, so this title text is what tells which page
        // is showing.
        return ((TextView) dialog.findViewById(com.zendesk.toolkit.android.rateapp.R.id.rate_app_title_tv)).getText().toString();
    }
}
