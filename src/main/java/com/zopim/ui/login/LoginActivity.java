/*
 * Runs the sign-in screen, which offers an email/password sign-in and an external sign-in flow,
 * and keeps both buttons in step with network state. Form input is handed to LoginPresenter, which
 * reads it back through the package-private getters and calls back into this activity to show
 * errors or disable the buttons. A saved password is never shown: the password field holds a fixed
 * placeholder text instead. The placeholder rule is shared by onSavePasswordChanged,
 * restoreCredentials and the presenter. The password-reset receiver and the field focus listeners
 * are attached in onResume and removed in onPause, so they are only active while the screen is in
 * front.
 */
package com.zopim.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zendesk.toolkit.android.signin.DefaultApplication;
import com.zendesk.toolkit.android.signin.ZendeskAuth;
import com.zendesk.toolkit.android.signin.flow.AuthenticationFlow;
import com.zopim.android.R;
import com.zopim.ui.loading.LoadingExternalAuthenticationActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dialogs.LoginDialogs;
import app.chat.session.NetworkType;
import com.zopim.ui.shared.NetworkAwareActivity;
import app.support.Comparisons;
import app.support.IntentLauncher;

public class LoginActivity extends NetworkAwareActivity {
    private IntentFilter passwordResetFilter;
    /**
     * Set once either sign-in path passes its preconditions, so onDestroy can tell a plain exit
     * from one that began a login.
     */
    private boolean loginStarted;

    private final BroadcastReceiver passwordResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog only learns whether the broadcast carried a "__status" extra, not its
            // value; a broadcast with no extras counts as having none.
            boolean hasStatus = intent.getExtras() != null
                    && intent.getExtras().containsKey("__status");
            dialogFactory.onPasswordResetResult(LoginActivity.this, hasStatus);
        }
    };

    /**
     * Attached on every onResume and removed on every onPause, so the listeners are never added
     * twice.
     */
    private void setFocusListeners() {
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline under each field uses one color while that field has focus and
                // another once focus leaves.
                mEmailUnderLine.setBackgroundColor(hasFocus
                        ? getResources().getColor(R.color.zop_gray_555)
                        : getResources().getColor(R.color.zop_gray_999));
            }
        });
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPasswordUnderLine.setBackgroundColor(hasFocus
                        ? getResources().getColor(R.color.zop_gray_555)
                        : getResources().getColor(R.color.zop_gray_999));
            }
        });
    }

    @BindView(R.id.loginStatusSpinner)
    Spinner mStatusSpinner;
    @BindView(R.id.loginEmailField)
    EditText mEmail;
    @BindView(R.id.loginPasswordField)
    EditText mPassword;
    @BindView(R.id.loginSavePasswordCheckBox)
    CheckBox mSavePassword;
    @BindView(R.id.loginSignInWithZopimButton)
    Button mLoginButton;
    @BindView(R.id.loginSignInWithZendeskButton)
    Button mLoginWithZendeskButton;
    @BindView(R.id.dummyFocus)
    LinearLayout mDummyFocus;
    @BindView(R.id.emailUnderLine)
    View mEmailUnderLine;
    @BindView(R.id.passwordUnderLine)
    View mPasswordUnderLine;

    LoginPresenter loginPresenter;

    LoginDialogs dialogFactory;

    /**
     * NetworkType.DISCONNECTED disables both sign-in buttons and shows the banner; any other type
     * enables them and hides it.
     */
    @Override
    public void onConnectionChanged(NetworkType networkStatus) {
        if (networkStatus == NetworkType.DISCONNECTED) {
            showConnectionNotification(R.string.zopim_android_connection_none, true);
            mLoginButton.setEnabled(false);
            mLoginWithZendeskButton.setEnabled(false);
        } else {
            mLoginButton.setEnabled(true);
            mLoginWithZendeskButton.setEnabled(true);
            hideNotification();
        }
    }

    /**
     * Re-reads the network state, so the buttons and the banner match it when the screen comes
     * back to the front.
     */
    private void refreshState() {
        onConnectionChanged(isOffline() ? NetworkType.DISCONNECTED : NetworkType.OTHER);
    }

    /**
     * Checks basic preconditions like discontinued state and network status.
     *
     * @return True let user attempt to login, false otherwise.
     */
    private boolean checkPreconditions() {
        // check for configuration discontinuation
        if (app.getIpmManager().isDiscontinued()) {
            // The remote config is fetched again here and the attempt stops, with no toast.
            fetchDiscontinuedState();
            return false;
        }

        // check for network connection
        if (isOffline()) {
            Toast.makeText(this, R.string.zopim_android_connection_none, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Fetch discontinued state
     */
    private void fetchDiscontinuedState() {
        app.getRemoteConfig().fetch(this);
    }

    public void login(final View view) {
        if (checkPreconditions()) {
            // Set before the presenter validates the form, so it stays true even when validation
            // then rejects the input.
            loginStarted = true;
            loginPresenter.attemptLogin(this);
        }
    }

    public void loginWithZendesk(View view) {
        if (checkPreconditions()) {
            loginStarted = true;

            ZendeskAuth.setDebug(false);

            final Intent intent = new Intent(this, LoadingExternalAuthenticationActivity.class);
            // The staging override is stored on this activity's own launch intent; the other
            // branch removes it so an earlier staging choice doesn't carry over.
            if (app.getSessionManager().isStagingDomainEnabled()) {
                Bundle data = new Bundle();
                data.putString("toolkit_subdomain_suffix_override", getString(R.string.zendesk_chat_staging_domain));
                getIntent().putExtra("toolkit_data_bundle", data);
            } else {
                getIntent().removeExtra("toolkit_data_bundle");
            }
            tracker.logEvent("login", "type", "zendesk", "state", "started");
            // The same loading-screen intent is passed for both intent arguments.
            AuthenticationFlow.startForCallbackIntent(DefaultApplication.CHAT, R.style.ToolkitTheme, this, intent, intent, false);
        }
    }

    private void openRegistration(View v) {
        IntentLauncher.openLink(this, getString(R.string.zendesk_chat_registration), null);
        tracker.logEvent("login_new_to_chat_clicked");
    }

    private void openPrivacy(View v) {
        IntentLauncher.openLink(this, getString(R.string.zopim_android_privacy_link), null);
    }

    /**
     * Save password on check
     */
    private void onSavePasswordChanged(final CompoundButton buttonView, boolean isChecked) {
        // Checking the box stores the typed password, unless the field still shows the
        // placeholder, in which case the stored password is left as it is. Unchecking, or checking
        // with an empty field, clears the stored password and any placeholder.
        if (isChecked && mPassword.getText().length() > 0) {
            // the placeholder stands for an already saved password
            if (!Comparisons.contentEquals(mPassword.getText(), "place")) {
                app.getSessionManager()
                        .getIdentity()
                        .getAccountStorage()
                        .setPassword(mPassword.getText());
            }
        } else {
            app.getSessionManager()
                    .getIdentity()
                    .getAccountStorage()
                    .setPassword(null);

            // clear the placeholder of a saved password
            if (Comparisons.contentEquals(mPassword.getText(), "place")) {
                mPassword.setText("");
            }
        }
    }

    private void clearFocusListeners() {
        mEmail.setOnFocusChangeListener(null);
        mPassword.setOnFocusChangeListener(null);
    }

    /**
     * Bound in onCreate before restoreCredentials, so restoring the checkbox state can already run
     * onSavePasswordChanged.
     */
    private void bindSavePasswordListener() {
        mSavePassword.setOnCheckedChangeListener( (buttonView, isChecked) ->
                onSavePasswordChanged(buttonView, isChecked));
    }

    /**
     * Spinner positions are later read as AgentStatus ordinals by the presenter and the adapter,
     * so the status array must follow that order.
     */
    private void setupStatusSpinner() {
        StatusSpinnerAdapter statusSpinnerAdapter =
                new StatusSpinnerAdapter(this,
                        R.layout.login_status_spinner,
                        getResources().getStringArray(R.array.status));
        mStatusSpinner.setAdapter(statusSpinnerAdapter);
    }

    /*
	 * Package local
	 */

    String getEmail() {
        return mEmail.getText().toString();
    }

    /**
     * Returns the field's live Editable rather than a String copy, so later edits show through.
     */
    Editable getPasswordText() {
        return mPassword.getText();
    }

    CharSequence getPasswordChars() {
        return mPassword.getText();
    }

    int getStatusPosition() {
        return mStatusSpinner.getSelectedItemPosition();
    }

    boolean isSavePasswordChecked() {
        return mSavePassword.isChecked();
    }

    /**
     * The error is shown on the field and focus moves to it, so the error message becomes visible.
     */
    void showEmailError(int resId) {
        mEmail.setError(getString(resId));
        mEmail.requestFocus();
    }

    void showPasswordError(int resId) {
        mPassword.setError(getString(resId));
        mPassword.requestFocus();
    }

    void setLoginButtonEnabled(boolean enabled) {
        mLoginButton.setEnabled(enabled);
    }

    void setZendeskButtonEnabled(boolean enabled) {
        mLoginWithZendeskButton.setEnabled(enabled);
    }

    /**
     * Restore credential
     */
    void restoreCredentials() {
        // set email
        mEmail.setText(app.getSessionManager()
                .getIdentity()
                .getEmail());

        // set password
        if (app.getSessionManager()
                .getIdentity()
                .getAccountStorage()
                .isPasswordSaved()) {
            // If a saved password exists, only the placeholder is written to the field. Because
            // the save-password listener is already bound, setting the checkbox just below can
            // call onSavePasswordChanged, and the placeholder makes it leave the stored password
            // untouched.
            mPassword.setText(app.getSessionManager()
                    .getIdentity()
                    .getAccountStorage()
                    .getPassword() == null ? "" : "place");
        }

        // set 'save password' checkbox to checked, if password was saved
        mSavePassword.setChecked(app.getSessionManager()
                .getIdentity()
                .getAccountStorage()
                .isPasswordSaved());

        // set status
        mStatusSpinner.setSelection(app.getSessionManager()
                .getStatus());
    }

    /**
     * The following overrides handle various lifecycle states to
     * receive service broadcast when necessary.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The filter is built here but only registered in onResume.
        super.onCreate(savedInstanceState);

        passwordResetFilter = new IntentFilter("com.zopim.android.PASSWORD_RESET");

        /// view
        setContentView(R.layout.activity_login);
        // Binding must come before any method below that touches the bound fields.
        ButterKnife.bind(this);

        /// injection
        app.getAppComponent().inject(this);

        /// setup spinner
        setupStatusSpinner();

        /// save password listener
        bindSavePasswordListener();

        /// restore last input credentials
        restoreCredentials();

        // Runs after restoreCredentials, so the email the presenter reads for dialogs and reset
        // requests is the restored one.
        loginPresenter.handleIntentAction(this);

        TextView tryChatView = findViewById(R.id.tryChatView);
        // The underline flag is ORed into the existing paint flags, so the other flags are kept.
        tryChatView.setPaintFlags(tryChatView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tryChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration(v);
            }
        });

        TextView privacyView = findViewById(R.id.loginPrivacyView);
        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacy(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Logs an exit only when neither sign-in path got past its preconditions.
        if (!loginStarted) {
            tracker.logEvent("login_exit");
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume, so broadcasts are not delivered while
        // the screen is paused.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(passwordResetReceiver);
        clearFocusListeners();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(passwordResetReceiver, passwordResetFilter);

        // Re-check the discontinued state
        if (app.getIpmManager().isDiscontinued()) {
            fetchDiscontinuedState();
            // While the app is discontinued, resume stops here: no focus listeners are attached
            // and the buttons and banner are not refreshed.
            return;
        }

        // clear focus from email field
        // and request focus for dummy placeholder view.
        if (!app.getSessionManager().getSeenLogin()) {

            // Marked as seen so the focus is moved away from the email field only on the first
            // visit.
            app.getSessionManager().markLoginSeen();

            // Clear 'email focus'.
            mEmail.clearFocus();
            mDummyFocus.requestFocus();
        }

        // set email, password, status focus listeners
        setFocusListeners();

        // Brings the buttons and banner in line with any network change missed while the screen
        // was paused.
        refreshState();
    }
}
