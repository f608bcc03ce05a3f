package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zopim.android.R;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** J3 + J2: email and password on the login screen, through the loading screen, to home. */
@RunWith(RobolectricTestRunner.class)
public class AgentLoginTest {

    private StandInServer server;
    private ZopimApp app;

    @Before
    public void startBackEnd() throws Exception {
        server = new StandInServer();
        server.start(0);
        app = (ZopimApp) RuntimeEnvironment.getApplication();
        app.getSessionManager().setCluster(server.clusterSeed());
    }

    @After
    public void stopBackEnd() {
        server.stop();
    }

    @Test
    public void emailAndPasswordReachHome() throws Exception {
        signIn("alice@x.test", "alice-pass-1");
        Activity home = follow(MainActivity.class);
        assertNotNull("home screen", home);
    }

    @Test
    public void wrongPasswordComesBackToLoginWithReason() throws Exception {
        signIn("alice@x.test", "wrong-password");
        Activity login = follow(LoginActivity.class);
        assertEquals("EXTRA_AUTH_FAILED", login.getIntent().getStringExtra("INTENT_ACTION_KEY"));
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity login = signIn("", "alice-pass-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(((TextView) login.findViewById(R.id.loginEmailField)).getError());
    }

    private LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginEmailField)).setText(email);
        ((TextView) login.findViewById(R.id.loginPasswordField)).setText(password);
        login.findViewById(R.id.loginSignInWithZopimButton).performClick();
        return login;
    }

    /** Starts each activity the app opens, as Android would, until one of the given class shows. */
    private Activity follow(Class<? extends Activity> target) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                if (target.isInstance(activity)) {
                    return activity;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
