/*
 * Android screen that shows the currently signed-in account and lets the user continue with it,
 * retry, sign out, or start a new sign-in. onCreate inflates the layout, binds the views, then
 * builds an AccountPickerPresenter with this activity as both its view and its interactor. The
 * presenter pushes integer states back through showViewState, which updates the widgets and then
 * rebinds the action button's click listener for that state. Interactor calls go through the
 * ZendeskAuth singleton, and results are returned to the launching app through the success and
 * error callback Intents taken from the launch Intent.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.R;
import com.zendesk.toolkit.android.signin.ServerError;
import com.zendesk.toolkit.android.signin.ServerErrorBuilder;
import com.zendesk.toolkit.android.signin.UserProfile;
import com.zendesk.toolkit.android.signin.ZendeskAccount;
import com.zendesk.toolkit.android.signin.ZendeskAuth;
import com.zendesk.toolkit.android.signin.widgets.SpinnerButton;

import rx.Observable;

public class AccountPickerActivity extends FlowEntryPointActivity implements AccountPickerContract.AccountPickerView, AccountPickerContract.AccountInteractor {

    private ImageView avatar;
    private SpinnerButton btnAction;
    private View btnRemoveAccount;
    private TextView labelName;
    private TextView labelSubdomain;
    private AccountPickerContract.AccountPickerPresenter presenter;

    /**
     * Clears the title and turns on the up arrow; onSupportNavigateUp maps that arrow to a back
     * press.
     */
    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * presenter.init() immediately pushes a view state, so this must run after initViewItems has
     * bound btnAction and the labels.
     */
    private void initPresenter() {
        AuthenticationResultSender authenticationResultSender = new AuthenticationResultSenderForCallbackIntents(this, extractSuccessIntent(), extractErrorIntent());
        presenter = new AccountPickerPresenter(this, this, authenticationResultSender, extractAppConfiguration());
        presenter.init();
    }

    /**
     * Every widget is looked up inside account_pane, so the layout must nest them there.
     */
    private void initViewItems() {
        View accountPane = findViewById(R.id.account_pane);

        avatar = accountPane.findViewById(R.id.avatar);
        labelName = accountPane.findViewById(R.id.user_name);
        labelSubdomain = accountPane.findViewById(R.id.account_subdomain);
        btnAction = accountPane.findViewById(R.id.btn_action);
        btnRemoveAccount = accountPane.findViewById(R.id.btn_remove_account);

        btnRemoveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the presenter; the presenter shows a confirmation dialog before
                // anything is removed.
                presenter.signOut();
            }
        });

        View btnPrivacyPolicy = accountPane.findViewById(R.id.btn_privacy_policy);

        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });
    }

    /**
     * While a token is being validated or exchanged the listener is cleared, so taps during
     * loading do nothing. Success continues with the current account, both error states retry, and
     * revoked or removed accounts start a new sign-in. Any other value throws.
     */
    private void setActionOnActionButton(int state) {
        View.OnClickListener onClickListener;

        switch (state) {
            case STATE_VALIDATING_TOKEN:
            case STATE_EXCHANGING_TOKEN:
                onClickListener = null;
                break;

            case STATE_SUCCESSFUL_VALIDATION:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.signInUsingCurrentAccount();
                    }
                };
                break;

            case STATE_ERROR:
            case STATE_CUSTOM_ERROR:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.tryAgain();
                    }
                };
                break;

            case STATE_TOKEN_REVOKED:
            case STATE_ACCOUNT_REMOVED:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.signInUsingNewAccount();
                    }
                };
                break;

            default:
                throw new IllegalStateException("Invalid state");
        }

        btnAction.setOnClickListener(onClickListener);
    }

    /**
     * Each state sets the spinner, whether account details show, and the button label. For example
     * STATE_TOKEN_REVOKED hides the details, labels the button "sign in" and shows the
     * revoked-token message.
     */
    private void setViewState(int state, ZendeskAccount account, UserProfile userProfile, Throwable error) {
        switch (state) {
            case STATE_VALIDATING_TOKEN:
                showLoading(true);
                // Details stay hidden while validating, because the profile is not loaded yet.
                showAccountDetails(false, account, userProfile);
                break;

            case STATE_EXCHANGING_TOKEN:
                showLoading(true);
                showAccountDetails(true, account, userProfile);
                break;

            case STATE_SUCCESSFUL_VALIDATION:
                showLoading(false);
                showAccountDetails(true, account, userProfile);
                btnAction.setText(R.string.toolkit_android_signin_action_continue);
                break;

            case STATE_ERROR:
                showLoading(false);
                showAccountDetails(true, account, userProfile);
                btnAction.setText(R.string.toolkit_android_signin_action_try_again);
                showErrorMessage(R.string.toolkit_android_signin_error_message_generic);
                break;

            case STATE_CUSTOM_ERROR:
                showLoading(false);
                showAccountDetails(true, account, userProfile);
                btnAction.setText(R.string.toolkit_android_signin_action_try_again);

                // Uses the server error's description when one can be built from the throwable and
                // its description is non-empty; otherwise falls back to the generic error text.
                ServerError serverError = ServerErrorBuilder.getInstance().buildServerError(error);
                String errorMessage = serverError != null && !serverError.getDescription().isEmpty()
                        ? serverError.getDescription()
                        : getString(R.string.toolkit_android_signin_error_message_generic);
                showErrorMessage(errorMessage);

                break;

            case STATE_TOKEN_REVOKED:
                showLoading(false);
                showAccountDetails(false, account, userProfile);
                btnAction.setText(R.string.toolkit_android_signin_action_sign_in);
                showErrorMessage(R.string.toolkit_android_signin_error_access_token_revoked);
                break;

            case STATE_ACCOUNT_REMOVED:
                showLoading(false);
                showAccountDetails(false, account, userProfile);
                btnAction.setText(R.string.toolkit_android_signin_action_sign_in);
                break;

            default:
                throw new IllegalStateException("Invalid state");
        }
    }

    /**
     * Visibility is applied first in every case, so a null account still shows or hides the views.
     * The return then skips text updates, which leaves whatever name and subdomain were shown
     * before.
     */
    private void showAccountDetails(boolean show, ZendeskAccount account, UserProfile userProfile) {
        avatar.setVisibility(show ? View.VISIBLE : View.GONE);
        labelName.setVisibility(show ? View.VISIBLE : View.GONE);
        labelSubdomain.setVisibility(show ? View.VISIBLE : View.GONE);
        btnRemoveAccount.setVisibility(show ? View.VISIBLE : View.GONE);

        if (account == null) {
            return;
        }

        labelSubdomain.setText(account.getSubdomain());
        // Falls back to the account email when no profile was loaded, as in the error state
        // reached from init.
        labelName.setText(userProfile == null ? account.getEmail() : userProfile.getName());
    }

    private void showErrorMessage(int resId) {
        showSnackbar(getString(resId), false);
    }

    private void showErrorMessage(String errorMessage) {
        showSnackbar(errorMessage, false);
    }

    private void showLoading(boolean show) {
        btnAction.showSpinner(show);
    }

    /**
     * Starts this activity through the shared entry-point helper, passing the two Intents that
     * AuthenticationResultSenderForCallbackIntents later uses to report the result.
     */
    static void startForCallbackIntent(AppConfiguration appConfiguration, int theme, Activity launchingActivity, Intent successIntent, Intent errorIntent) {
        startForCallbackIntent(AccountPickerActivity.class, appConfiguration, theme, launchingActivity, successIntent, errorIntent);
    }

    @Override
    public void authenticateNewAccount() {
        // Hands the same configuration, theme and callback Intents to a new authentication flow,
        // so the result still reaches the original caller.
        AuthenticationFlow.authenticateNewAccount(extractAppConfiguration(), extractTheme(), this, extractSuccessIntent(), extractErrorIntent());
    }

    @Override
    public void dismiss() {
        finish();
    }

    @Override
    public Observable<ApplicationToken> exchangeApplicationToken(AppConfiguration appConfiguration) {
        return ZendeskAuth.getInstance().exchangeAuthenticatedAccountByApplicationToken(appConfiguration);
    }

    @Override
    protected ViewGroup getContainerView() {
        return findViewById(R.id.account_picker_content);
    }

    @Override
    public ZendeskAccount getCurrentAuthenticatedAccount() {
        return ZendeskAuth.getInstance().getAuthenticatedAccount();
    }

    @Override
    public Observable<UserProfile> loadUserProfile() {
        return ZendeskAuth.getInstance().getUserProfileForAuthenticatedAccount();
    }

    @Override
    public void notifyTokenRevoked() {
        ZendeskAuth.getInstance().notifyAuthenticationTokenRevoked();
    }

    @Override
    public void onConnectionAvailable() {
        // btnAction is null until initViewItems runs, so the check covers connectivity callbacks
        // that arrive before the views are bound.
        super.onConnectionAvailable();

        if (btnAction != null) {
            btnAction.setEnabled(true);
        }
    }

    @Override
    public void onConnectionUnavailable() {
        // Disables the action button while offline; it is re-enabled in onConnectionAvailable.
        super.onConnectionUnavailable();

        if (btnAction != null) {
            btnAction.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before the views are looked up, and the views must
        // be bound before the presenter starts.
        setContentView(R.layout.toolkit_android_signin_activity_account_picker);
        initActionBar();
        initViewItems();
        initPresenter();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * OK forwards to presenter.confirmSignOut, which logs out; Cancel only closes the dialog,
     * leaving the account in place.
     */
    @Override
    public void showDialogForSigningOut() {
        new AlertDialog.Builder(this, R.style.ToolkitDialog).setTitle(R.string.toolkit_android_signin_dialog_remove_account_title).setMessage(R.string.toolkit_android_signin_dialog_remove_account_message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.confirmSignOut();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showPrivacyPolicy() {
        PrivacyPolicyActivity.show(this);
    }

    @Override
    public void showViewState(int state, ZendeskAccount account, UserProfile userProfile) {
        // Plain states carry no error; only STATE_CUSTOM_ERROR reads the throwable.
        showViewStateOrError(state, account, userProfile, null);
    }

    @Override
    public void showViewStateOrError(int state, ZendeskAccount account, UserProfile userProfile, Throwable error) {
        // The view is updated before the listener is swapped, and both calls reject an unknown
        // state with IllegalStateException.
        setViewState(state, account, userProfile, error);
        setActionOnActionButton(state);
    }

    @Override
    public void signOut() {
        ZendeskAuth.getInstance().logout();
    }
}
