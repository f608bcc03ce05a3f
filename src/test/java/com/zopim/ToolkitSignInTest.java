package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendesk.toolkit.android.signin.flow.AuthenticationActivity;
import com.zopim.android.R;
import com.zopim.ui.loading.LoadingExternalAuthenticationActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J4: the login screen's toolkit sign-in: subdomain lookup, email and password against the
 * stand-in's sign-in service, back through the external-authentication loading screen, socket
 * login with sso, home.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolkitSignInTest {

    private SignedInApp run;

    @Before
    public void startBackEnd() throws Exception {
        run = new SignedInApp();
        // the toolkit's https://<subdomain>.<suffix>/ calls reach the stand-in through the proxy setting
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(run.server.proxyPort()));
    }

    @After
    public void stopBackEnd() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        run.stop();
    }

    @Test
    public void subdomainAndCredentialsSignInWithSsoAndReachHome() throws Exception {
        Intent launch = run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName());
        run.app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        LoginActivity login = run.follow(LoginActivity.class);
        login.findViewById(R.id.loginSignInWithZendeskButton).performClick();
        Activity flow = run.follow(AuthenticationActivity.class);
        assertNotNull("toolkit flow", flow);

        TextView subdomain = flow.findViewById(R.id.input_field);
        subdomain.setText("nosuch");
        tap(flow, R.id.btn_subdomain_next);
        TextView subdomainError = flow.findViewById(R.id.input_error_message);
        assertTrue("unknown subdomain refused", run.await(() -> subdomainError.isShown()
                && subdomainError.getText().toString().equals(
                        flow.getString(R.string.toolkit_android_signin_error_message_subdomain_not_found))));

        subdomain.setText("acme");
        tap(flow, R.id.btn_subdomain_next);
        assertTrue("credentials shown", run.await(() -> flow.findViewById(R.id.email) != null
                && flow.findViewById(R.id.email).isShown()));
        ((TextView) flow.findViewById(R.id.email)).setText("alice@x.test");
        ((TextView) flow.findViewById(R.id.password)).setText("wrong-password");
        tap(flow, R.id.btn_login);
        String invalid = flow.getString(R.string.toolkit_android_signin_error_message_invalid_credentials);
        assertTrue("wrong password refused", run.await(() ->
                SignedInApp.texts(flow.getWindow().getDecorView()).contains(invalid)));

        ((TextView) flow.findViewById(R.id.password)).setText("alice-pass-1");
        tap(flow, R.id.btn_login);
        assertNotNull("back in the app", run.follow(LoadingExternalAuthenticationActivity.class));
        Activity home = run.follow(MainActivity.class);
        assertNotNull("home screen", home);
        List<JsonObject> sso = run.server.requests("sso");
        assertEquals(1, sso.size());
        assertEquals("acme", sso.get(0).get("subdomain").getAsString());
        assertTrue(run.server.isConnected("alice@x.test"));
    }

    /** A tap on a toolkit spinner button lands on the button inside it. */
    private static void tap(Activity screen, int spinnerButton) {
        screen.findViewById(spinnerButton).findViewById(R.id.btn_spinner).performClick();
    }
}
