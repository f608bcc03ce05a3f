/*
 * Runs the toolkit sign-in flow end to end under Robolectric against a local back end, which the
 * toolkit's https calls reach through the JVM proxy properties set before each test. Each test
 * opens the flow from the login screen with openFlow and then moves through it with lookUp, signIn
 * and enterCode, or through a provider page. It then follows the activities through the
 * external-authentication loading screen, either to home or back to login. Assertions check both
 * what the screens show and what run.server recorded, such as sso requests, connected agents,
 * codes sent and password help requests. restart replaces the back end with one built from edited
 * accounts data and must point the proxy at the new server's port.
 */
package com.zopim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendesk.api2.util.SubdomainUtil;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.ForgotPasswordActivity;
import com.zendesk.toolkit.android.signin.OAuthSignInActivity;
import com.zendesk.toolkit.android.signin.flow.AuthenticationActivity;
import com.zendesk.toolkit.android.signin.flow.PrivacyPolicyActivity;
import com.zopim.android.R;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.loading.LoadingExternalAuthenticationActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import java.util.List;

import standin.Account;
import standin.StandInServer;

/**
 * The login screen's toolkit sign-in: subdomain lookup, email and password against the
 * stand-in's sign-in service, back through the external-authentication loading screen, socket
 * login with sso, home; the chat's support ticket link after that sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolkitSignInTest {

    /**
     * The app and its back end for the current test; restart replaces it, and the await lambdas
     * read it through the test instance, so they always see the current one.
     */
    private SignedInApp run;

    @Before
    public void startBackEnd() throws Exception {
        // Created before the proxy properties are set, because the port comes from this run's
        // server.
        run = new SignedInApp();
        // the toolkit's https://<subdomain>.<suffix>/ calls reach the stand-in through the proxy setting
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Only the port depends on the server; restart sets this line again and leaves the host as
        // it is.
        System.setProperty("https.proxyPort", String.valueOf(run.server.proxyPort()));
    }

    @After
    public void stopBackEnd() {
        // Cleared so later test classes in the same JVM do not send https traffic to a proxy that
        // is gone.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // Stopped after the properties are cleared, so no https call is pointed at the proxy while
        // it shuts down.
        run.stop();
    }

    @Test
    public void subdomainAndCredentialsSignInWithSsoAndReachHome() throws Exception {
        Activity flow = openFlow();

        TextView subdomain = flow.findViewById(R.id.input_field);
        // The back end does not know this subdomain, so the lookup reports not found and the flow
        // stays on the subdomain step; lookUp then reuses the same activity.
        subdomain.setText("nosuch");
        tap(flow, R.id.btn_subdomain_next);
        TextView subdomainError = flow.findViewById(R.id.input_error_message);
        // Read through run.await because the lookup's answer arrives after the tap, not at once.
        assertTrue("unknown subdomain refused", run.await(() -> subdomainError.isShown()
                && subdomainError.getText().toString().equals(
                        flow.getString(R.string.toolkit_android_signin_error_message_subdomain_not_found))));

        lookUp(flow, "acme");
        signIn(flow, "alice@x.test", "wrong-password");
        String invalid = flow.getString(R.string.toolkit_android_signin_error_message_invalid_credentials);
        // The message is searched in every text under the window, so the test does not depend on
        // which view the toolkit uses to show it.
        assertTrue("wrong password refused", run.await(() ->
                SignedInApp.texts(flow.getWindow().getDecorView()).contains(invalid)));
        // A refused password leaves the flow open, so the next signIn fills the same form.
        assertFalse(flow.isFinishing());

        signIn(flow, "alice@x.test", "alice-pass-1");
        // The order matters: the toolkit's result comes back to the loading screen first, and only
        // that screen moves on to MainActivity.
        assertNotNull("back in the app", run.follow(LoadingExternalAuthenticationActivity.class));
        Activity home = run.follow(MainActivity.class);
        assertNotNull("home screen", home);
        // Exactly one sso request carrying the looked-up subdomain shows that the socket login
        // used the toolkit's result, and that it was made once.
        List<JsonObject> sso = run.server.requests("sso");
        assertEquals(1, sso.size());
        assertEquals("acme", sso.get(0).get("subdomain").getAsString());
        assertTrue(run.server.isConnected("alice@x.test"));
    }

    @Test
    public void supportTicketOfAChatOpensAtTheAccountsHost() throws Exception {
        // Lets the ticket link resolve to the package asserted further down.
        run.installSupportApp();
        Activity flow = openFlow();
        // Typed in mixed case on purpose; the lower-case host in the ticket address shows the
        // subdomain is normalised.
        lookUp(flow, "Acme");
        signIn(flow, "alice@x.test", "alice-pass-1");
        assertNotNull("home screen", run.follow(MainActivity.class));

        Account account = run.server.account();
        // The returned nick is the visitor's key for the chat, the model lookup, the intent extra
        // and the ticket.
        String nick = account.addVisitor("Visitor Vic", 2L, null);
        String channel = account.startChat(nick, "Hello?");
        // ChatActivity is built only once the app's chat model holds the visitor, so the screen
        // has a visitor to show.
        assertTrue(run.await(() -> run.app.getChatModel().getVisitorManager().getVisitor(nick) != null));
        // Opened directly with the chat id and visitor key extras rather than by serving the chat
        // from home.
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(run.app, ChatActivity.class)
                .putExtra("chat.id", channel).putExtra("visitor.key", nick)).setup().get();
        assertTrue("chat shown", run.await(() -> chat.findViewById(R.id.joinChatButton).isShown()));
        chat.findViewById(R.id.joinChatButton).performClick();
        // Turns the joined chat into a ticket and returns its id; the menu item's visibility is
        // polled because the ticket news reaches the app asynchronously.
        long ticket = account.chatBecomesTicket(nick);
        assertTrue("ticket item shown", run.await(() -> shadowOf(chat).getOptionsMenu().findItem(R.id.view_support_ticket) != null
                && shadowOf(chat).getOptionsMenu().findItem(R.id.view_support_ticket).isVisible()));
        shadowOf(chat).clickMenuItem(R.id.view_support_ticket);
        // The link opens in the support app at the ticket's address on the accounts host, not in a
        // browser.
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.zendesk.android", view.getPackage());
        assertEquals("https://acme.zendesk.com/agent/tickets/" + ticket, view.getDataString());
    }

    @Test
    public void accountSsoSignsInThroughTheBrowserStep() throws Exception {
        JsonObject data = accounts();
        // Gives the first account both sign-in methods, so the lookup offers a provider button
        // tagged oauthProvider instead of going straight to the credentials form.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().add("sign_in", JsonParser.parseString("[\"zendesk\", \"remote\"]"));
        restart(data);

        Activity flow = openFlow();
        ((TextView) flow.findViewById(R.id.input_field)).setText("acme");
        tap(flow, R.id.btn_subdomain_next);
        assertTrue("single sign-on offered", run.await(() -> flow.getWindow().getDecorView().findViewWithTag("oauthProvider") != null));
        flow.getWindow().getDecorView().findViewWithTag("oauthProvider").performClick();
        Activity oauth = run.follow(OAuthSignInActivity.class);
        assertNotNull("sign-in page", oauth);

        // no browser here: the page opens in the sign-in web view, and the test is its engine: the
        // provider's 401 goes to the app's credentials dialog, its answer back to the provider
        WebView page = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
        // The page is fetched the way the web view would fetch it; redirects are off so the 401,
        // and later the 302 with its Location, can be read directly.
        HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        get.setInstanceFollowRedirects(false);
        assertEquals("the provider asks who signs in", 401, get.getResponseCode());
        // A one-element array, so the anonymous handler can hand back what the dialog answers.
        String[] given = new String[1];
        // The 401 is passed to the app's web client as the engine would pass it, with the
        // provider's host and realm.
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given[0] = username + ":" + password;
            }
        }, "acme.zendesk.com", "remote");
        // The client's answer to the auth request is this dialog; its positive button calls
        // proceed on the handler above with what was typed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.dialog_credentials_username)).setText("bob@x.test");
        ((TextView) ask.findViewById(R.id.dialog_credentials_password)).setText("bob-pass-2");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before given[0] is read.
        SignedInApp.idle();
        get = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        get.setInstanceFollowRedirects(false);
        // HTTP basic credentials: "user:password" in UTF-8, Base64-encoded after "Basic ".
        get.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(given[0].getBytes(StandardCharsets.UTF_8)));
        assertEquals(302, get.getResponseCode());
        // The redirect target is handed to shouldOverrideUrlLoading as the engine would; true
        // means the app took the URL itself, which is how the result reaches the loading screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, get.getHeaderField("Location")));

        assertNotNull("back in the app", run.follow(LoadingExternalAuthenticationActivity.class));
        assertNotNull("home screen", run.follow(MainActivity.class));
        assertTrue(run.server.isConnected("bob@x.test"));
    }

    @Test
    public void secondFactorCodeSentToTheAgentCompletesTheSignIn() throws Exception {
        JsonObject data = accounts();
        // Only the account's second agent gets an email second factor, so correct credentials lead
        // to a code step instead of straight to home.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("agents").get(1).getAsJsonObject()
                .addProperty("two_factor", "email");
        restart(data);

        Activity flow = openFlow();
        lookUp(flow, "acme");
        signIn(flow, "bob@x.test", "bob-pass-2");
        assertTrue("code asked for", run.await(() -> flow.findViewById(R.id.two_factor_code_input) != null
                && flow.findViewById(R.id.two_factor_code_input).isShown()));
        // Each send is recorded as {recipient, code}.
        List<String[]> sent = run.server.signInCodesSent();
        assertEquals(1, sent.size());
        assertEquals("bob@x.test", sent.get(0)[0]);
        String code = sent.get(0)[1];

        // A wrong code of the same length: the first digit becomes '2' if it was '1', otherwise
        // '1'. For example, "123456" becomes "223456" and "987654" becomes "187654".
        enterCode(flow, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        String invalid = flow.getString(R.string.toolkit_android_signin_error_message_invalid_two_factor_code);
        assertTrue("wrong code refused", run.await(() ->
                SignedInApp.texts(flow.getWindow().getDecorView()).contains(invalid)));
        // After a refusal the same boxes are filled again; enterCode overwrites every box, so no
        // stale digit is left.
        enterCode(flow, code);
        assertNotNull("back in the app", run.follow(LoadingExternalAuthenticationActivity.class));
        assertNotNull("home screen", run.follow(MainActivity.class));
        assertTrue(run.server.isConnected("bob@x.test"));
    }

    @Test
    public void forgotPasswordOpensTheAccountsPasswordHelp() throws Exception {
        Activity flow = openFlow();
        lookUp(flow, "acme");
        flow.findViewById(R.id.btn_forgot_password).performClick();
        // The help opens in the toolkit's own activity with a web view, not in a browser.
        Activity help = run.follow(ForgotPasswordActivity.class);
        assertNotNull("password help", help);
        WebView page = help.findViewById(R.id.forgot_password_webview);
        // The page is on the looked-up account's host, which shows the subdomain carried over from
        // the lookup.
        assertEquals("https://acme.zendesk.com/access/help", shadowOf(page).getLastLoadedUrl());

        // the page, as the web view's engine would load and submit it
        HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        assertEquals(200, get.getResponseCode());
        // setDoOutput turns the request into a POST; the body is form-encoded, with %40 for the at
        // sign.
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("email=bob%40x.test".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        // Comparing the whole list shows exactly one request, for the submitted address.
        assertEquals(List.of("bob@x.test"), run.server.signInPasswordHelpRequests());
    }

    @Test
    public void privacyPolicyOpensFromTheSubdomainScreen() throws Exception {
        Activity flow = openFlow();
        // Available on the subdomain step, before any lookup.
        flow.findViewById(R.id.btn_privacy_policy).performClick();
        Activity policy = run.follow(PrivacyPolicyActivity.class);
        assertNotNull("privacy policy", policy);
        // The address comes from the toolkit's string resource, so the test follows whatever that
        // resource holds.
        assertEquals(policy.getString(R.string.toolkit_android_signin_url_policy_privacy),
                shadowOf((WebView) policy.findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl());
    }

    @Test
    public void malformedSubdomainIsRefusedAndInputBecomesTheAccountAddress() throws Exception {
        // The cleanup trims, lowercases, drops inner spaces and the path, and forces https.
        // Passing true appends the suffix only to a bare name, so a dotted host is kept as it is;
        // without it a bare name becomes a host on its own; a scheme with nothing after it throws.
        assertEquals("https://acme.zendesk.com/", SubdomainUtil.cleanupSubdomainString(" HTTPS://Ac me.Zendesk.com/agent/ "));
        assertEquals("https://acme.zendesk.com/", SubdomainUtil.cleanupSubdomainString("acme", true));
        assertEquals("https://acme.example/", SubdomainUtil.cleanupSubdomainString("http://acme.example", true));
        assertEquals("https://acme/", SubdomainUtil.cleanupSubdomainString("acme"));
        assertThrows(IllegalArgumentException.class, () -> SubdomainUtil.cleanupSubdomainString(" https:// "));

        Activity flow = openFlow();
        TextView subdomain = flow.findViewById(R.id.input_field);
        // The enabled state belongs to the spinner's inner button, not its container.
        View next = flow.findViewById(R.id.btn_subdomain_next).findViewById(R.id.btn_spinner);
        // Empty input disables the button, so blank input has to be tried with spaces.
        subdomain.setText("");
        assertFalse("nothing to look up", next.isEnabled());
        subdomain.setText("  ");
        // The click with blank input gets the enter-a-valid-subdomain message rather than a
        // lookup.
        next.performClick();
        TextView subdomainError = flow.findViewById(R.id.input_error_message);
        assertTrue("blank subdomain refused", run.await(() -> subdomainError.getText().toString().equals(
                flow.getString(R.string.toolkit_android_signin_error_message_enter_valid_subdomain))));
        // a full address is taken as it is, not given the suffix
        lookUp(flow, "https://acme.zendesk.com/");
    }

    @Test
    public void accountWithoutChatComesBackToLoginWithNoProductReason() throws Exception {
        JsonObject data = accounts();
        // An empty products list gives the account no chat product, so sign-in succeeds in the
        // toolkit but the app turns it away.
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().add("products", new JsonArray());
        restart(data);

        Activity flow = openFlow();
        lookUp(flow, "acme");
        signIn(flow, "alice@x.test", "alice-pass-1");
        assertNotNull(run.follow(LoadingExternalAuthenticationActivity.class));
        // The loading screen goes back to login with the reason in INTENT_ACTION_KEY and shows a
        // toast.
        LoginActivity login = run.follow(LoginActivity.class);
        assertNotNull("login screen", login);
        assertEquals("EXTRA_NO_REQUIRED_PRODUCT", login.getIntent().getStringExtra("INTENT_ACTION_KEY"));
        assertEquals(login.getString(R.string.zopim_android_account_required_product_error), ShadowToast.getTextOfLatestToast());
        assertFalse(run.app.getSessionManager().isLoggedIn());
        // No sso request shows the product check comes before the socket login.
        assertTrue(run.server.requests("sso").isEmpty());
    }

    @Test
    public void otherFlowResultsComeBackToLoginAsCouldNotConnect() throws Exception {
        // Covers both an explicit ERROR and an intent with no type at all; each must end in
        // could-not-connect.
        for (AuthenticationResultType type : new AuthenticationResultType[] {AuthenticationResultType.ERROR, null}) {
            // the callback intent as the toolkit's result sender fills it
            Intent result = new Intent();
            // For null the extra is left out entirely rather than put as null.
            if (type != null) {
                result.putExtra("authenticationResultType", type);
            }
            // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
            run.app.startActivity(new Intent(run.app, LoadingExternalAuthenticationActivity.class)
                    .putExtra("toolkitResultIntent", result).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            LoginActivity login = run.follow(LoginActivity.class);
            // The type goes into each message, so a failure names the iteration.
            assertNotNull(String.valueOf(type), login);
            assertEquals(String.valueOf(type), "EXTRA_COULD_NOT_CONNECT", login.getIntent().getStringExtra("INTENT_ACTION_KEY"));
        }
        // Neither result may leave a session behind.
        assertFalse(run.app.getSessionManager().isLoggedIn());
    }

    private static JsonObject accounts() throws Exception {
        // Parsed fresh on each call, so a test's edits change only its own copy, not the file or
        // other tests.
        return JsonParser.parseString(Files.readString(StandInServer.dataDir().resolve("accounts.json"))).getAsJsonObject();
    }

    /** The stand-in again, with other accounts. */
    private void restart(JsonObject accounts) throws Exception {
        // The old server is stopped first, so two back ends never run at once.
        run.stop();
        run = new SignedInApp(accounts);
        // The host property from startBackEnd still holds; only the new server's port changes.
        System.setProperty("https.proxyPort", String.valueOf(run.server.proxyPort()));
    }

    private Activity openFlow() throws Exception {
        // Launches the app; with no session it lands on LoginActivity, whose button starts the
        // toolkit flow.
        run.launch();
        LoginActivity login = run.follow(LoginActivity.class);
        login.findViewById(R.id.loginSignInWithZendeskButton).performClick();
        Activity flow = run.follow(AuthenticationActivity.class);
        assertNotNull("toolkit flow", flow);
        return flow;
    }

    /** Looks the subdomain up; the stand-in knows it, so the credentials form follows. */
    private void lookUp(Activity flow, String subdomain) throws Exception {
        ((TextView) flow.findViewById(R.id.input_field)).setText(subdomain);
        // Waits for the email field because the lookup is asynchronous; a refused lookup never
        // shows it and fails here.
        tap(flow, R.id.btn_subdomain_next);
        assertTrue("credentials shown", run.await(() -> flow.findViewById(R.id.email) != null
                && flow.findViewById(R.id.email).isShown()));
    }

    private static void signIn(Activity flow, String email, String password) {
        ((TextView) flow.findViewById(R.id.email)).setText(email);
        ((TextView) flow.findViewById(R.id.password)).setText(password);
        // Does not wait; each caller awaits its own outcome, which is a refusal, a code step or
        // the loading screen.
        tap(flow, R.id.btn_login);
    }

    /** One digit in each box of the code field, then verify. */
    private static void enterCode(Activity flow, String code) {
        // One child per digit, filled in order; a code longer than the number of boxes would fail
        // at getChildAt.
        ViewGroup boxes = flow.findViewById(R.id.two_factor_authentication_box_container);
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        tap(flow, R.id.btn_send_two_factor_code);
    }

    /** A tap on a toolkit spinner button lands on the button inside it. */
    private static void tap(Activity screen, int spinnerButton) {
        // Clicks on the container would not reach the button's listener, so the inner btn_spinner
        // is clicked.
        screen.findViewById(spinnerButton).findViewById(R.id.btn_spinner).performClick();
    }
}
