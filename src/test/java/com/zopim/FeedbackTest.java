/*
 * Sends feedback from the drawer's feedback screen and reads back what the support SDK's service
 * kept, then opens the Help Center entry and checks its texts. The feedback test fills the form
 * step by step, checking after each step whether submit is enabled, then reads the stored request
 * through requests() and its custom fields through field(). Each test gets its own SignedInApp,
 * started in startBackEnd and stopped in stopBackEnd.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zopim.android.R;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.settings.feedback.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import zendesk.support.CustomField;
import zendesk.support.Request;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

/** Feedback from the drawer reaches the support service (its stand-in); the Help Center entry. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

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
    public void ratingAndTextAreSentAsASupportRequest() throws Exception {
        MainActivity home = (MainActivity) run.home();
        assertTrue(NavigationDrawerTest.open(home));
        home.findViewById(R.id.navFeedbackButton).performClick();
        FeedbackActivity feedback = run.follow(FeedbackActivity.class);
        assertNotNull("feedback screen", feedback);
        Spinner type = feedback.findViewById(R.id.typeSpinner);
        // The type spinner's adapter may be set after the screen opens, so the three types are
        // awaited.
        assertTrue("feedback types offered", run.await(() -> type.getAdapter() != null && type.getCount() == 3));

        RatingBar rating = feedback.findViewById(R.id.ratingBar);
        View submit = feedback.findViewById(R.id.submitButton);
        // Submit stays disabled until the form has both a rating and text; the rating alone is
        // checked not to be enough.
        assertFalse("empty form, no submit", submit.isEnabled());
        rating.setRating(4f);
        SignedInApp.idle();
        // A rating of 4 shows the label "Like it".
        assertEquals("Like it", ((TextView) feedback.findViewById(R.id.ratingDescription)).getText().toString());
        assertFalse("no text, no submit", submit.isEnabled());
        // Position 2 is the type that the subject and tags below show as kudos.
        type.setSelection(2);
        ((TextView) feedback.findViewById(R.id.feedbackDescriptionEditText)).setText("Serving chats is quick");
        SignedInApp.idle();
        assertTrue("text and rating given", submit.isEnabled());
        submit.performClick();

        assertTrue("feedback screen closes", run.await(feedback::isFinishing));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        List<Request> kept = requests();
        assertEquals(1, kept.size());
        Request request = kept.get(0);
        // The subject joins the platform, the type in capitals and the app's name and version.
        assertEquals("android: KUDOS with Example Messenger 1.26.0", request.getSubject());
        // Only the two ends of the description are fixed: the typed text on the first line and the
        // rating on the last. Anything between them is not checked.
        assertTrue(request.getDescription(), request.getDescription().startsWith("Serving chats is quick\n"));
        assertTrue(request.getDescription(), request.getDescription().endsWith("\nRating: 4 star(s)"));
        // The tags are the type-specific tag followed by two fixed ones, in that order.
        assertEquals(Arrays.asList("mobile_chat_kudos", "mobile_chat", "mobile_chat_android"), request.getTags());
        // The rating and the type go into custom fields found by id: the rating as the string "4"
        // and the type in lower case.
        assertEquals("4", field(request, 29528509L));
        assertEquals("kudos", field(request, 29528209L));
    }

    @Test
    public void helpCenterShowsTheConfiguredSection() throws Exception {
        MainActivity home = (MainActivity) run.home();
        assertTrue(NavigationDrawerTest.open(home));
        home.findViewById(R.id.navHelpCenterButton).performClick();
        Activity helpCenter = run.follow(HelpCenterActivity.class);
        assertNotNull("help center screen", helpCenter);
        // The Help Center screen shows exactly its title and one section label, in that order.
        assertEquals(Arrays.asList("Help Center", "Section 360004062894"),
                SignedInApp.texts(helpCenter.getWindow().getDecorView()));
    }

    /** What the support service (the SDK stand-in) keeps, read through the SDK. */
    private List<Request> requests() throws InterruptedException {
        // The callback fills this reference, and the await below spins until it is set, so the
        // list is read only after the SDK has answered.
        AtomicReference<List<Request>> all = new AtomicReference<>();
        Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> result) {
                all.set(result);
            }

            @Override
            public void onError(ErrorResponse error) {
                throw new AssertionError(error.getReason());
            }
        });
        assertTrue(run.await(() -> all.get() != null));
        return all.get();
    }

    private static String field(Request request, long id) {
        // This is a linear scan by field id; it returns null when the request has no field with
        // that id.
        for (CustomField field : request.getCustomFields()) {
            if (field.getId() == id) {
                return field.getValueString();
            }
        }
        return null;
    }
}
