/*
 * Drives the home screen's navigation drawer the way an agent would and checks the result of each
 * item. The test signs in and checks the drawer's labels and their order. It then opens the drawer
 * again for each item: checked items must open the expected screen with the expected text, and
 * back must return to home. It then checks that the privacy item fires a view intent, and that
 * Visitors on another screen leads home. The test ends with sign-out, which must clear the session
 * both in the app and at the back end. The static open helper is shared: every drawer step goes
 * through it and fails the assertion if the drawer never opens.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zopim.android.R;
import com.zopim.ui.agents.AgentListActivity;
import com.zopim.ui.agents.AgentProfileActivity;
import com.zopim.ui.history.ChatHistoryActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.settings.SettingsActivity;
import com.zopim.ui.settings.feedback.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The navigation drawer of home, each item's screen, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * A new app run per test, so sign-in state and server requests never carry over.
     */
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
    public void itemsOpenTheirScreensAndSignOutReturnsToLogin() throws Exception {
        // Set before sign-in so the team list has an online agent to show.
        run.server.account().setAgentStatus("bob@x.test", "online");
        run.signIn("alice@x.test", "alice-pass-1");
        MainActivity home = run.follow(MainActivity.class);
        assertNotNull("home screen", home);
        assertTrue("drawer opens", run.await(() -> open(home)));
        // Exact labels in their displayed order; adding, removing or reordering an item breaks
        // this line.
        assertEquals(Arrays.asList("Visitors", "Team", "History", "Edit profile", "Settings", "Feedback",
                "Help Center", "Privacy policy", "Sign out"), SignedInApp.texts(home.findViewById(R.id.navList)));

        // Each row holds a drawer button id, the activity it must start, and a text that screen
        // must eventually show.
        Object[][] items = {
                {R.id.navTeamButton, AgentListActivity.class, "Bob B"},
                {R.id.navHistoryButton, ChatHistoryActivity.class, "Served by Alice A"},
                {R.id.navEditProfileButton, AgentProfileActivity.class, "Support lead"},
                {R.id.navSettingsButton, SettingsActivity.class, "Push notifications"},
                {R.id.navFeedbackButton, FeedbackActivity.class, "Send feedback"},
        };
        for (Object[] item : items) {
            assertTrue(open(home));
            home.findViewById((Integer) item[0]).performClick();
            // asSubclass turns the table's raw class back into an Activity class for follow; a
            // non-Activity entry would throw here.
            Activity screen = run.follow(((Class<?>) item[1]).asSubclass(Activity.class));
            assertNotNull(item[1] + " opens", screen);
            View shown = screen.getWindow().getDecorView();
            assertTrue(item[1] + " shows " + item[2] + ": " + SignedInApp.texts(shown),
                    run.await(() -> SignedInApp.texts(shown).contains(item[2])));
            // Back must land on the same home instance, not on a new one.
            assertEquals(home, run.back());
        }

        assertTrue(open(home));
        home.findViewById(R.id.navPrivacyPolicyButton).performClick();
        // The privacy item opens a link outside the app, so only the started intent is checked,
        // with no activity to follow.
        Intent privacy = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(home.getString(R.string.zopim_android_privacy_link), privacy.getDataString());

        assertTrue(open(home));
        home.findViewById(R.id.navTeamButton).performClick();
        Activity team = run.follow(AgentListActivity.class);
        // The drawer also works from the team screen; its Visitors item must reopen home and
        // finish the team screen.
        team.findViewById(R.id.navVisitorsButton).performClick();
        MainActivity visitors = run.follow(MainActivity.class);
        assertNotNull("Visitors item leads home", visitors);
        assertTrue(team.isFinishing());

        // Precondition for the sign-out checks below: the server must see the agent as connected
        // before the logout.
        assertTrue("signed in at the back end", run.server.isConnected("alice@x.test"));
        assertTrue(open(visitors));
        visitors.findViewById(R.id.navLogoutButton).performClick();
        assertTrue("sign-out dialog", run.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // The positive button confirms sign-out; the screen changes only after this click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("login screen", run.follow(LoginActivity.class));
        assertTrue("logged out at the back end", run.await(() -> !run.server.isConnected("alice@x.test")));
        assertFalse("logout sent", run.server.requests("logout").isEmpty());
        assertFalse("login cleared", run.app.getSessionManager().isLoggedIn());
        // Default true makes this pass only if false was actually stored; the next line passes
        // when wsid is absent or null.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("LOGGED_IN_KEY", true));
        assertNull(PreferenceManager.getDefaultSharedPreferences(run.app).getString("wsid", null));
    }

    /** Opens the drawer with the toolbar's menu button, as the agent does. */
    static boolean open(MainActivity home) {
        // The toolbar's navigation button has no id, so it is found among the children by matching
        // the toolbar's navigation content description.
        Toolbar toolbar = home.findViewById(R.id.mainToolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && toolbar.getNavigationContentDescription() != null
                    && toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                child.performClick();
                DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
                // The drawer slides in over frames; each pass runs pending work and advances the
                // slide, giving up after 20 passes.
                for (int frame = 0; frame < 20 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
                    SignedInApp.idle();
                    drawer.computeScroll(); // what each drawn frame does on a device
                }
                return drawer.isDrawerOpen(GravityCompat.START);
            }
        }
        // Also false when the toolbar has no navigation content description or no matching button.
        return false;
    }
}
