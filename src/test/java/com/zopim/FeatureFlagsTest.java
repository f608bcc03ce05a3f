/*
 * Serves a flag configuration with two experiments from the test server, signs in, and checks the
 * update and force-update flags the flag SDK computes, and then the update screen on the next
 * launch. startBackEnd gives the device an ANDROID_ID and points the JVM's https proxy properties
 * at the server's proxy port, so the SDK's fixed addresses reach the server. stopBackEnd clears
 * those properties before stopping, because they apply to the whole JVM.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.zopim.ui.main.AppUpdateActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feature flags from the flag SDK's configuration, served by the stand-in at the SDK's own address. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsTest {

    /** The manifest's rox.apiKey. */
    static final String APP_KEY = "5d3f8a2c-7b41-4e9a-8c6d-1f2e3a4b5c6d";

    private SignedInApp run;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        // a device has an id (the SDK's distinct id); the test host has none of its own
        Settings.Secure.putString(run.app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c1a9e5b7d2c40");
        // the SDK's fixed https addresses reach the stand-in through the JVM's proxy setting
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The port is read from run.server, so the proxy can only be set after SignedInApp has
        // started it.
        System.setProperty("https.proxyPort", String.valueOf(run.server.proxyPort()));
    }

    @After
    public void stopBackEnd() {
        // System properties outlive the test, so they are cleared here so that later tests in the
        // same JVM don't send https through a stopped proxy.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        run.stop();
    }

    /**
     * Builds one experiment as JSON text: an id, a name of flag + " rollout", a
     * deploymentConfiguration holding the condition expression, and a featureFlags array naming
     * that single flag.
     */
    static String experiment(String id, String flag, String condition) {
        JsonObject e = new JsonObject();
        e.addProperty("_id", id);
        e.addProperty("name", flag + " rollout");
        JsonObject deployment = new JsonObject();
        deployment.addProperty("condition", condition);
        e.add("deploymentConfiguration", deployment);
        JsonObject f = new JsonObject();
        f.addProperty("name", flag);
        com.google.gson.JsonArray flags = new com.google.gson.JsonArray();
        flags.add(f);
        e.add("featureFlags", flags);
        return e.toString();
    }

    /**
     * Wraps the experiment strings under the app key with no target groups. They are joined as raw
     * text, so the result is valid JSON only if each piece is.
     */
    static String configuration(String... experiments) {
        return "{\"application\":\"" + APP_KEY + "\",\"targetGroups\":[],\"experiments\":["
                + String.join(",", experiments) + "]}";
    }

    @Test
    public void servedUpdateFlagOpensTheUpdateScreen() throws Exception {
        // The update flag's condition holds for a version of at least 1.20.0 with staging "false",
        // and the force flag's for a version below 1.0.0. The asserts expect the first to be true
        // and the second false for the build under test.
        run.server.setFlagConfiguration(APP_KEY, configuration(
                experiment("e1", "appUpdateAvailable", "ifThen(and(semverGte(property(\"version\"), \"1.20.0\"),"
                        + " eq(property(\"staging\"), \"false\")), \"true\", \"false\")"),
                experiment("e2", "forceUpgradeApp", "ifThen(semverLt(property(\"version\"), \"1.0.0\"), \"true\", \"false\")")));
        run.home();
        assertTrue("update flag from the served configuration", run.await(() -> run.app.getFeatureFlags().isUpdateAvailable()));
        assertFalse(run.app.getFeatureFlags().isForceUpdate());
        JsonObject asked = run.server.flagConfigurationRequests().get(0);
        // The first configuration request the server recorded carries the app key under app_key.
        assertEquals(APP_KEY, asked.get("app_key").getAsString());

        // the next start of the app shows home with the update screen on top
        run.leaveApp();
        run.launch();
        run.follow(MainActivity.class);
        Intent update = null;
        // Started intents are drained in order until one names AppUpdateActivity; other intents,
        // such as the one for home, are skipped.
        for (Intent next; update == null && (next = shadowOf(run.app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(AppUpdateActivity.class.getName())) {
                update = next;
            }
        }
        // getBooleanExtra defaults to true here, so an update intent without APP_FORCE_UPDATE
        // fails just like a forced one.
        assertTrue("update screen opened", update != null && !update.getBooleanExtra("APP_FORCE_UPDATE", true));
    }
}
