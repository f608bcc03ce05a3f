/*
 * Checks that a boot broadcast starts the chat service for a signed-in app only after the
 * auto_start switch has been turned on in the settings screen. startBackEnd builds one SignedInApp
 * per test and keeps its server and app, and stopBackEnd stops it. The test stops the service
 * before each boot(), so a service still running from sign-in can't make either check pass.
 */
package com.zopim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.SwitchPreferenceCompat;

import com.zopim.android.R;
import com.zopim.ui.settings.SettingsActivity;
import com.zopim.ui.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** BOOT_COMPLETED starts the chat service for a stored login only with auto-start on. */
@RunWith(RobolectricTestRunner.class)
public class BootStartTest {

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

    @Test
    public void bootStartsServiceOnlyWithAutoStartOn() throws Exception {
        run.home();

        // Auto-start is off by default: the boot leaves the service down.
        app.stopChatService();
        // The service was stopped just before, so isServiceBound can only turn true here through
        // the boot broadcast itself.
        boot();
        assertFalse("service started with auto-start off", app.isServiceBound());

        // The agent turns auto-start on in the settings.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.settingsFragment);
        ((SwitchPreferenceCompat) fragment.findPreference("auto_start")).performClick();
        // The settings screen goes through its whole teardown before the next boot, so that boot
        // runs with no settings screen alive.
        settings.pause().stop().destroy();

        app.stopChatService();
        boot();
        // This is awaited rather than checked once, since the bind may land after the idle inside
        // boot().
        assertTrue("service not started with auto-start on", run.await(app::isServiceBound));
    }

    private void boot() {
        // Sends the system boot action through the app's own sendBroadcast, then idles for 1000 so
        // queued work runs before the caller checks the service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        SignedInApp.idle(1000);
    }
}
