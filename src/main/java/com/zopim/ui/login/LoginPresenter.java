/*
 * Validates the sign-in form, saves what was entered, restarts the chat service and opens the
 * loading screen. It also reads an action extra from the screen's launch intent and shows the
 * matching error dialog. It only acts through LoginActivity's package-private getters and setters,
 * plus the session manager for stored identity and settings. The analytics event logged depends on
 * which path was taken.
 */
package com.zopim.ui.login;

import android.os.Bundle;

import dialogs.LoginDialogs;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.AgentStatus;
import com.zopim.ui.loading.LoadingActivity;

import app.http.DefaultRequestFactory;
import app.support.Analytics;
import app.support.Comparisons;
import app.support.StringUtils;

import chat.PasswordReset;
import chat.PasswordResetClient;

public class LoginPresenter {
    private final ZopimApp app;
    private final Analytics tracker;
    private final LoginDialogs dialogs;
    /**
     * Package-visible and created only when first needed, so a different implementation can be set
     * beforehand.
     */
    PasswordReset passwordReset;

    public LoginPresenter(ZopimApp app,
                          LoginDialogs dialogs,
                          Analytics tracker) {
        this.app = app;
        this.dialogs = dialogs;
        this.tracker = tracker;
    }

    /**
     * Maps a spinner position to a status by comparing it with enum ordinals. For example, a
     * position equal to AWAY.ordinal() gives AWAY. Any index that matches neither ONLINE nor AWAY,
     * including the -1 a spinner reports with no selection, gives INVISIBLE.
     */
    private AgentStatus statusFromIndex(int index) {
        if (index == AgentStatus.ONLINE.ordinal()) {
            return AgentStatus.ONLINE;
        } else if (index == AgentStatus.AWAY.ordinal()) {
            return AgentStatus.AWAY;
        } else {
            return AgentStatus.INVISIBLE;
        }
    }

    void disableLogin(LoginActivity activity) {
        activity.setLoginButtonEnabled(false);
        activity.setZendeskButtonEnabled(false);
    }

    /**
     * Handle intent action
     */
    void handleIntentAction(final LoginActivity activity) {
        // The screen event is logged even when the intent carries no action.
        tracker.logEvent("login_screen");
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null) {
            return;
        }

        final String intentAction = extras.getString("INTENT_ACTION_KEY");
        if (intentAction == null) {
            return;
        }

        // An identity that is present but not identified is marked logged out before any dialog is
        // chosen.
        if (app.getSessionManager() != null) {
            if (app.getSessionManager().getIdentity() != null && !app.getSessionManager().getIdentity().isIdentified()) {
                app.getSessionManager().setLoggedIn(false);
            }
        }

        // Actions are matched ignoring case; the first match wins, and anything unmatched is
        // logged as "undefined".
        if ("EXTRA_AUTH_FAILED".equalsIgnoreCase(intentAction)) {
            dialogs.authFailedDialog(activity, activity.getEmail()).show();
            tracker.logEvent("login_error", "error_type", "auth");
        } else if ("EXTRA_CONCURRENT_LOGOUT"
                .equalsIgnoreCase(intentAction)) {
            dialogs.concurrentLogoutDialog(activity).show();
            tracker.logEvent("disconnection", "type", "concurrent");
        } else if ("EXTRA_DISCONNECTED".equalsIgnoreCase(intentAction)) {
            dialogs.connectionErrorDialog(activity).show();
            tracker.logEvent("disconnection", "type", "server");
        } else if ("EXTRA_COULD_NOT_CONNECT".equalsIgnoreCase(intentAction)) {
            dialogs.connectionErrorDialog(activity).show();
            tracker.logEvent("login_error", "error_type", "timeout");
        } else if ("KEY_ROTATION".equalsIgnoreCase(intentAction)) {
            dialogs.keyRotationDialog(activity).show();
            tracker.logEvent("login_error", "error_type", "key_rotation");
        } else if ("EXTRA_NO_REQUIRED_PRODUCT".equalsIgnoreCase(intentAction)) {
            // This action only logs an event; no dialog is shown.
            tracker.logEvent("login_error", "error_type", "timeout");
        } else if ("EXTRA_ZENDESK_APP_ERROR".equalsIgnoreCase(intentAction)) {
            dialogs.zendeskAppErrorDialog(activity).show();
            tracker.logEvent("login_error", "error_type", "zd_error");
        } else if ("EXTRA_ZENDESK_SERVER_ERROR".equalsIgnoreCase(intentAction)) {
            dialogs.serverErrorDialog(activity).show();
            tracker.logEvent("server_error", "error_type", "zd_error");
        } else if ("EXTRA_AUTH_PASSWORD_ROTATED".equalsIgnoreCase(intentAction)) {
            // Created lazily so a preset passwordReset is kept. The email comes from the field
            // restoreCredentials filled.
            if(passwordReset == null) {
                passwordReset = new PasswordResetClient(new DefaultRequestFactory());
            }
            passwordReset.sendResetEmail(activity.getEmail(), app.getSessionManager().isStagingDomainEnabled(), null);
            dialogs.showPasswordRotated(activity);
            tracker.logEvent("login_error", "error_type", "password_rotated");
        } else {
            tracker.logEvent("login_error", "error_type", "undefined");
        }
    }

    /**
     * Attempt login
     *
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    void attemptLogin(LoginActivity activity) {
        // Any existing connection's status code is cleared first, so an earlier attempt's result
        // doesn't affect this one.
        if (app.getChatModel().getConnectionManager().getConnection() != null) {
            app.getChatModel().getConnectionManager().getConnection().setStatusCode(null);
        }

        // store values at the time of the login attempt
        String email = activity.getEmail();

        // check password for errors
        if (activity.getPasswordText() == null || activity.getPasswordText()
                .length() < 1) {

            // Only the first failing check is shown. For example, a password "abc" gives the
            // minimum-length error even if the email is also empty, because the password is
            // checked before the email.
            activity.showPasswordError(R.string.zopim_android_login_error_field_required);

        } else if (!Comparisons.contentEquals(activity.getPasswordText(), "place")
                && (activity.getPasswordChars()
                .length() < 6)) {

            activity.showPasswordError(R.string.zopim_android_login_error_min_password_length);

        } else if (StringUtils.isEmpty(email)) {

            activity.showEmailError(R.string.zopim_android_login_error_field_required);

        } else if (!StringUtils.isEmail(email)) {

            activity.showEmailError(R.string.zopim_android_login_error_invalid_email);

        } else {

            // Both buttons are disabled before anything is saved, so a second tap can't start
            // another attempt.
            disableLogin(activity);

            // cache login details
            saveCredentials(activity);

            // perform sign in
            tracker.logEvent("login", "type", "zopim", "state", "started", "status",
                    statusFromIndex(activity.getStatusPosition()).toString(), "save_password",
                    (activity.isSavePasswordChecked() ? "yes" : "no"), "token",
                    app.getSessionManager().getIdentity().getAccountStorage().getWsid() == null ? "no" : "yes");

            // Restart the chat service
            app.stopChatService();
            // The service is stopped and started after saveCredentials, so it starts with the
            // values just stored.
            app.startChatService(null);

            // Open the loading screen
            activity.navigateToWithAction(LoadingActivity.class, 250, null, true);
        }
    }

    /**
     * Save user credentials
     */
    void saveCredentials(LoginActivity activity) {
        // Marks the session logged in and stores the email, the save-password choice and the
        // spinner position, so restoreCredentials can refill the form next time.
        String email = activity.getEmail();

        // Save current email as session email
        app.getSessionManager().getIdentity().setEmail(email);

        app.getSessionManager().setLoggedIn(true);

        // save if user has checked 'save password' option
        app.getSessionManager().getIdentity().getAccountStorage().setSavePassword(activity.isSavePasswordChecked());

        // save status position, to restore selection between activity restore.
        app.getSessionManager().setStatus(activity.getStatusPosition());
        // The placeholder is not stored, so a saved password restored into the field keeps its
        // stored value.
        if (!Comparisons.contentEquals(activity.getPasswordChars(), "place")) {
            app.getSessionManager().getIdentity().getAccountStorage().setPassword(activity.getPasswordChars());
        }
    }
}
