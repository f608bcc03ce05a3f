/*
 * End-to-end Robolectric sign-in tests through SignedInApp, which is built fresh for each test and
 * stopped after it. signIn fills the login screen, and follow moves on to the named activity
 * class, so each test states which screen the attempt must land on.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.zopim.android.R;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Email and password on the login screen, through the loading screen, to home. */
@RunWith(RobolectricTestRunner.class)
public class AgentLoginTest {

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
    public void emailAndPasswordReachHome() throws Exception {
        run.signIn("alice@x.test", "alice-pass-1");
        Activity home = run.follow(MainActivity.class);
        assertNotNull("home screen", home);
    }

    @Test
    public void wrongPasswordComesBackToLoginWithReason() throws Exception {
        run.signIn("alice@x.test", "wrong-password");
        Activity login = run.follow(LoginActivity.class);
        // The failure comes back as an extra on the reopened login screen's intent.
        assertEquals("EXTRA_AUTH_FAILED", login.getIntent().getStringExtra("INTENT_ACTION_KEY"));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        LoginActivity login = run.signIn("", "alice-pass-1");
        // Runs pending work first, so any navigation would already have been started before the
        // check.
        SignedInApp.idle();
        assertNull(shadowOf(run.app).getNextStartedActivity());
        // The refusal happens on the screen itself: the email field carries an error and no
        // activity is started.
        assertNotNull(((TextView) login.findViewById(R.id.loginEmailField)).getError());
    }
}
