package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.JsonObject;
import com.zopim.android.R;
import com.zopim.fcm.ZopimFcmListenerService;
import com.zopim.ui.settings.SettingsActivity;
import com.zopim.ui.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SignedInApp run;
    private StandInServer server;
    private ZopimApp app;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        server = run.server;
        app = run.app;
    }

    @After
    public void stopBackEnd() {
        run.stop();
    }

    /** Signed in with a push token, as Google Play services hands one to the messaging service. */
    private void signedInWithToken() throws Exception {
        // The service must be bound before the token arrives, so the token leads to exactly one
        // register request; the push test's later counts start from this one.
        run.home();
        assertTrue(run.await(app::isServiceBound));
        Robolectric.buildService(ZopimFcmListenerService.class).create().get().onNewToken("token-1");
        assertTrue("token registered", run.await(() -> server.requests("android.push.register").size() == 1));
    }

    @Test
    public void pushOffThenOnReachesTheBackEnd() throws Exception {
        signedInWithToken();

        ActivityController<SettingsActivity> settings = open();
        // Turning push off does not act at once but shows a warning dialog under the tag
        // warning.dialog.
        toggle(settings, "push_notifications");
        androidx.fragment.app.DialogFragment warning = (androidx.fragment.app.DialogFragment)
                settings.get().getSupportFragmentManager().findFragmentByTag("warning.dialog");
        assertNotNull("warning dialog", warning);
        // The positive button is the one that confirms push off, and its label is checked so that
        // a swapped button order fails here.
        Button turnOff = ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("the button that leaves push off", "Turn off", turnOff.getText().toString());
        turnOff.performClick();
        // The settings screen is torn down before the wait, as a user leaving settings would, and
        // then exactly one unregister is expected.
        settings.pause().stop().destroy();
        assertTrue("unregister sent", run.await(() -> server.requests("android.push.unregister").size() == 1));

        settings = open();
        // Switching push back on is a single tap, with no dialog handled here.
        toggle(settings, "push_notifications");
        settings.pause().stop().destroy();
        assertTrue("register sent again", run.await(() -> server.requests("android.push.register").size() == 2));
        // Index 1 is the second register, the one from switching back on, and it must carry the
        // same token and the incoming-chats flag.
        JsonObject register = server.requests("android.push.register").get(1);
        String wire = register.toString();
        assertTrue(wire, wire.contains("token-1"));
        assertTrue(wire, wire.contains("push_incoming_chats"));
    }

    @Test
    public void pushOffWarningOffersBatterySettingsAndKeepsPushOn() throws Exception {
        run.home();
        ActivityController<SettingsActivity> settings = open();
        toggle(settings, "push_notifications");
        androidx.fragment.app.DialogFragment warning = (androidx.fragment.app.DialogFragment)
                settings.get().getSupportFragmentManager().findFragmentByTag("warning.dialog");
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // 200 ms of looper time lets the battery-optimisation settings screen be started before
        // its intent is read from the settings screen's shadow.
        SignedInApp.idle(200);
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS",
                shadowOf(settings.get()).getNextStartedActivity().getAction());
        // Both the switch and the stored notification setting stay on, so choosing the battery
        // option leaves push enabled.
        assertTrue(((SwitchPreferenceCompat) fragment(settings).findPreference("push_notifications")).isChecked());
        assertTrue(app.getSessionManager().getNotificationSettings().isPushNotificationsEnabled());
    }

    @Test
    public void soundChangeRecreatesItsChannel() throws Exception {
        run.home();
        assertTrue(run.await(app::isServiceBound));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message channel id is read before the change so the test can show that the id
        // changes and the old channel is gone; on Android a channel's sound cannot be changed once
        // the channel is created.
        String before = app.getSessionManager().getProfile().getMessageChannelId();
        assertNotNull("message channel", notifications.getNotificationChannel(before));

        ActivityController<SettingsActivity> settings = open();
        // Tapping the preference opens a platform AlertDialog listing the sounds, which is read
        // through ShadowDialog after the looper has run.
        fragment(settings).findPreference("incoming_message").performClick();
        SignedInApp.idle(100);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Index of the Whizz entry, found by its label; the loop keeps the last match.
        int whizz = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Whizz".contentEquals((CharSequence) list.getAdapter().getItem(i))) {
                whizz = i;
            }
        }
        // Choosing the item and then pressing the positive button is what applies the sound.
        list.performItemClick(list.getChildAt(whizz), whizz, list.getAdapter().getItemId(whizz));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.idle(100);
        settings.pause().stop().destroy();

        String after = app.getSessionManager().getProfile().getMessageChannelId();
        assertNotEquals("channel recreated", before, after);
        assertNull("old channel deleted", notifications.getNotificationChannel(before));
        NotificationChannel channel = notifications.getNotificationChannel(after);
        assertNotNull(channel);
        // The new channel's sound URI must end with the raw resource id that getIdentifier gives
        // for whizz.
        int whizzId = app.getResources().getIdentifier("whizz", "raw", app.getPackageName());
        assertTrue(String.valueOf(channel.getSound()), channel.getSound().toString().endsWith("/" + whizzId));
    }

    @Test
    public void screenshotsToggleSecureFlagAndAboutShowsLicences() throws Exception {
        run.home();
        ActivityController<SettingsActivity> settings = open();
        // The window starts with FLAG_SECURE set, and each tap on the switch flips it.
        assertTrue("secure by default", secure(settings));
        toggle(settings, "allow_screenshots");
        assertFalse("screenshots allowed", secure(settings));
        toggle(settings, "allow_screenshots");
        assertTrue("secure again", secure(settings));

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(settings.get()).clickMenuItem(R.id.settings_about));
        SignedInApp.idle(100);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        WebView page = findWebView(about.getWindow().getDecorView());
        // The about page's HTML is taken from the last data the WebView was given to load, so no
        // page rendering is needed.
        String html = shadowOf(page).getLastLoadData().data;
        assertTrue(html, html.contains("Third-party software"));
        assertTrue(html, html.contains("1.26.0"));
    }

    private static WebView findWebView(android.view.View view) {
        // Searches the view tree depth first and returns the first WebView in child order, or null
        // when there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean secure(ActivityController<SettingsActivity> settings) {
        // Masks the window flags with FLAG_SECURE; a nonzero result means screenshots are blocked.
        return (settings.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    private ActivityController<SettingsActivity> open() {
        // setup runs the activity through create, start and resume, and the idle lets its fragment
        // and preferences settle before use.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SignedInApp.idle(200);
        return settings;
    }

    private static SettingsFragment fragment(ActivityController<SettingsActivity> settings) {
        // The fragment is found by its container id in the activity's layout.
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
    }

    private static void toggle(ActivityController<SettingsActivity> settings, String key) {
        ((SwitchPreferenceCompat) fragment(settings).findPreference(key)).performClick();
        // 200 ms of looper time after each click lets any dialog or flag change from the
        // preference show before the caller checks.
        SignedInApp.idle(200);
    }
}
