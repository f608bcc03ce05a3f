/*
 * Checks that in-app messages served through Remote Config appear as dialogs on the home screen,
 * and how a blocking message differs from a dismissible one. The test points the Remote Config
 * fetch URL at the back-end server of a signed-in app run. It then swaps the served value between
 * steps and counts fetches to prove when the app asks again. Fetches are triggered by showing
 * home, coming back to the app, launching it again and pressing sign-in. A blocking message keeps
 * its dialog up, sends a relaunch to login, and keeps sign-in from going further.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zopim.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** In-app messages from Remote Config (its stand-in values served by the back-end stand-in). */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {

    /**
     * Fresh per test: holds the app, its server and the helpers that drive screens and wait for
     * results.
     */
    private SignedInApp run;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        // Must be set before any fetch so the app reads values from this run's server; it is
        // cleared after each test so the next run's server URL replaces it.
        System.setProperty("remoteconfig.fetch.url", run.server.remoteConfigUrl());
    }

    @After
    public void stopBackEnd() {
        System.clearProperty("remoteconfig.fetch.url");
        run.stop();
    }

    /**
     * Builds one Remote Config value as JSON text; msg_key comes from the title's hashCode, so
     * each distinct title yields its own key. Title, body and button text are inserted unescaped,
     * so callers pass text without quotes or backslashes.
     */
    static String message(boolean block, String title, String body, String primary) {
        return "{\"msg_key\":\"" + title.hashCode() + "\",\"block\":" + block
                + ",\"primary_link\":\"https://www.chat-service.example/app\",\"messages\":{\"en\":{\"title\":\""
                + title + "\",\"body\":\"" + body + "\",\"primary\":\"" + primary + "\"}}}";
    }

    /**
     * True only when the newest dialog exists, is showing, and its view tree contains every given
     * text; with no dialog yet it is false, so await keeps polling.
     */
    private boolean shows(String... texts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && SignedInApp.texts(dialog.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(texts));
    }

    @Test
    public void messageShowsOnHomeAndDiscontinuedSendsToLoginWithItsReason() throws Exception {
        run.server.setRemoteConfig("custom", message(false, "Planned upgrade", "Chats pause at 2am.", "More"));
        // IpmManager asks for the values at most every ten minutes (real time): here at every chance
        run.app.getIpmManager().setFetchInterval(0);
        run.home();
        // home asks for the values 5 s after it shows
        assertTrue("custom message on home", run.await(() -> shows("Planned upgrade", "Chats pause at 2am.")));
        // One fetch so far, from the home screen showing.
        assertEquals(1, run.server.remoteConfigFetches());
        Dialog custom = ShadowDialog.getLatestDialog();
        custom.onBackPressed();
        SignedInApp.idle();
        assertFalse("back puts a message aside", custom.isShowing());

        // The new value is only seen on the next fetch, which coming back to the app triggers.
        run.server.setRemoteConfig("discontinued", message(true, "App retired", "Use the new agent app.", "Get it"));
        run.leaveApp();
        run.comeBack();
        assertTrue("discontinued message on home", run.await(() -> shows("App retired", "Use the new agent app.")));
        Dialog discontinued = ShadowDialog.getLatestDialog();
        discontinued.onBackPressed();
        SignedInApp.idle();
        assertTrue("a discontinued message can't be put aside", discontinued.isShowing());

        run.leaveApp();
        run.launch();
        LoginActivity login = run.follow(LoginActivity.class);
        assertTrue("sent to login although signed in", login != null && run.app.getSessionManager().isLoggedIn());
        assertTrue("the reason shows on login", run.await(() -> shows("App retired", "Use the new agent app.")
                && ShadowDialog.getLatestDialog() != discontinued));
        // Three fetches in all, traced as home (1), coming back (2) and the fresh launch (3).
        assertEquals(3, run.server.remoteConfigFetches());
        login.findViewById(com.zopim.android.R.id.loginSignInWithZopimButton).performClick();
        // The click must cause a fourth fetch rather than a sign-in.
        assertTrue("sign-in asks again instead of signing in", run.await(() -> run.server.remoteConfigFetches() == 4));
        // Drains every queued started activity so that none of them can target the app's own
        // package.
        for (Intent next; (next = shadowOf(run.app).getNextStartedActivity()) != null; ) {
            assertFalse("no screen of the app opens from login: " + next, next.getComponent() != null
                    && run.app.getPackageName().equals(next.getComponent().getPackageName()));
        }
    }
}
