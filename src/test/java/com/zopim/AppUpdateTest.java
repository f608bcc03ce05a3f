/*
 * Checks the update prompt that home opens after sign-in, driven by overriding two flags in the
 * Rox SDK. Each test signs in, sets appUpdateAvailable and forceUpgradeApp, and follows the app to
 * AppUpdateActivity. The forced case checks the texts, the hidden dismiss button, Back sending the
 * user to the launcher home without finishing, and the store intent. The optional case checks that
 * dismissing finishes the screen.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zopim.android.R;
import com.zopim.ui.main.AppUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.rollout.android.Rox;

/**
 * With the feature flags saying an update is available, home opens the update screen; its
 * button opens the store page; a forced update keeps the user there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private SignedInApp run;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
    }

    @After
    public void stopBackEnd() {
        // Overrides are cleared so one test's forced flag does not carry into the next.
        Rox.getOverrides().clearOverrides();
        run.stop();
    }

    @Test
    public void forcedUpdateShowsAndOpensTheStore() throws Exception {
        AppUpdateActivity update = signInWithFlags(true);
        View shown = update.getWindow().getDecorView();
        assertEquals(Arrays.asList("A new version is available", "Update the app to keep chatting with your visitors.",
                "Update"), SignedInApp.texts(shown));
        // INVISIBLE rather than GONE: the forced screen hides dismiss but keeps its space.
        assertEquals(View.INVISIBLE, update.findViewById(R.id.btnDismissUpdate).getVisibility());

        // On a forced update Back starts the launcher home (ACTION_MAIN with CATEGORY_HOME)
        // instead of finishing, which the next three asserts check.
        update.onBackPressed();
        Intent home = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse("forced: Back keeps the update screen", update.isFinishing());

        update.findViewById(R.id.btnUpdateApp).performClick();
        Intent store = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market URI carrying the app's package id.
        assertEquals("market://details?id=com.zopim.android", store.getDataString());
    }

    @Test
    public void optionalUpdateCanBeLeft() throws Exception {
        AppUpdateActivity update = signInWithFlags(false);
        View later = update.findViewById(R.id.btnDismissUpdate);
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertTrue("Later closes it", update.isFinishing());
    }

    /**
     * Signs in with the update flags set through the flag SDK (as its flags screen sets them) once
     * the app's service has set it up, and follows to the update screen that home opens.
     */
    private AppUpdateActivity signInWithFlags(boolean forced) throws Exception {
        run.signIn("alice@x.test", "alice-pass-1");
        // await polls until the service exists or gives up; a false result fails here rather than
        // later in follow.
        assertTrue("service up", run.await(() -> run.app.getService() != null));
        Rox.getOverrides().setOverride("appUpdateAvailable", "true");
        Rox.getOverrides().setOverride("forceUpgradeApp", String.valueOf(forced));
        // A null from follow means the update screen never opened, reported by the assert below.
        AppUpdateActivity update = run.follow(AppUpdateActivity.class);
        assertNotNull("update screen", update);
        return update;
    }
}
