/*
 * Checks the login screen: a fresh launch reaches it, each logged-out reason given in the intent
 * shows its own dialog or none, and unticking save-password drops the stored password. Robolectric
 * builds each activity through setup(). Dialogs are read back through ShadowAlertDialog, which is
 * why assertReason resets it before every reason.
 */
package com.zopim.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zopim.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** A fresh install lands on the login form; a logged-out reason shows its dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void freshInstallOpensLoginFromTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from the package's launch intent rather than named, so
        // the test follows whatever entry point the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), launch).setup();
        // Advancing the main looper by one second lets anything the launcher activity posted with
        // a delay of up to that long run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // getNextStartedActivity returns the intent the launcher fired. LoginActivity is then
        // built from that same intent so any extras it carried reach the screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // All five sign-in controls must be VISIBLE; a hidden or gone one fails the loop on that
        // id.
        for (int id : new int[] {R.id.loginEmailField, R.id.loginPasswordField, R.id.loginStatusSpinner,
                R.id.loginSignInWithZopimButton, R.id.loginSignInWithZendeskButton}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void eachLoggedOutReasonShowsItsDialog() {
        // Each call passes the reason as the INTENT_ACTION_KEY extra and names the string the
        // dialog must show.
        assertReason("EXTRA_AUTH_FAILED", R.string.zopim_android_login_auth_failed_body);
        assertReason("extra_concurrent_logout", R.string.zopim_android_login_concurrent_notification_ticker);
        assertReason("EXTRA_DISCONNECTED", R.string.zopim_android_login_connection_error_body);
        assertReason("KEY_ROTATION", R.string.zopim_android_login_key_rotation_body);
        assertReason("EXTRA_ZENDESK_APP_ERROR", R.string.zopim_android_login_zendesk_app_error_body);
        assertReason("EXTRA_ZENDESK_SERVER_ERROR", R.string.zopim_android_login_server_error_body);
        // Zero means no dialog is expected: a missing product and an unrecognised reason both open
        // the form silently.
        assertReason("EXTRA_NO_REQUIRED_PRODUCT", 0);
        assertReason("SOMETHING_ELSE", 0);
    }

    @Test
    public void uncheckingSavePasswordForgetsTheSavedPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginPasswordField)).setText("secret-1");
        CheckBox save = login.findViewById(R.id.loginSavePasswordCheckBox);
        // The box is toggled off, on and off again, so it ends unchecked after the password was
        // typed.
        save.setChecked(false);
        save.setChecked(true);
        save.setChecked(false);

        // A second activity reads whatever was persisted. An empty password field shows that
        // nothing was kept.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((TextView) again.findViewById(R.id.loginPasswordField)).getText().toString());
    }

    private static void assertReason(String action, int message) {
        // getLatestAlertDialog would otherwise still return the previous reason's dialog, and the
        // null check for silent reasons could never pass.
        ShadowAlertDialog.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("INTENT_ACTION_KEY", action);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (message == 0) {
            assertNull(action, dialog);
            return;
        }
        assertTrue(action, dialog.isShowing());
        // The action string is the assertion message, so a failure names the reason that showed
        // the wrong text.
        assertEquals(action, activity.getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
