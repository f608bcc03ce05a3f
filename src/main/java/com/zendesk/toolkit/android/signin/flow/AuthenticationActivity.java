/*
 * Hosts the sign-in flow as one activity that shows one fragment at a time in its container and
 * hands each fragment's outcome to a presenter. Fragments report through the lookup and action
 * listener callbacks. Each callback records the current step or the subdomain and then calls the
 * presenter, which asks this activity either to show another fragment or to end. The subdomain
 * found by the lookup is kept across recreation through the saved state bundle, and later action
 * callbacks pass on whatever value the lookup last recorded. The caller gets its results through
 * the success and error intents that are read from the launch intent.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.AuthenticationOption;
import com.zendesk.toolkit.android.signin.AuthenticationResult;
import com.zendesk.toolkit.android.signin.FragmentsKt;
import com.zendesk.toolkit.android.signin.R;

public class AuthenticationActivity extends FlowEntryPointActivity implements AuthenticationInteraction.ActionListener, SubdomainLookupListener,
        AuthenticationContainerContract.ContainerView, FragmentManager.OnBackStackChangedListener {

    /**
     * This tag is passed to every FragmentsKt call in this activity, so showing, the hasFragment
     * check and the keyboard layout adjustment all refer to the same fragment transactions.
     */
    private static final String TAG_FRAGMENT_TRANSACTION = "AuthenticationActivityFragmentTransaction";
    public static final String KEY_TOOLKIT_SUBDOMAIN_OVERRIDE = "toolkit_subdomain_override";
    public static final String KEY_TOOLKIT_SUBDOMAIN_SUFFIX_OVERRIDE = "toolkit_subdomain_suffix_override";
    /**
     * Saved-state key that lets the subdomain survive recreation, since the lookup fragment is not
     * shown again afterwards.
     */
    private static final String KEY_SUBDOMAIN = "subdomain";
    public static final String KEY_TOOLKIT_DATA_BUNDLE = "toolkit_data_bundle";

    private AuthenticationContainerContract.ContainerPresenter presenter;
    private String subdomain;
    /**
     * Holds the step that a fragment last reported. It stays null until the first action callback,
     * and end() finishes it before closing the activity.
     */
    private AuthenticationInteraction.AuthenticationStep currentAuthenticationStep;

    private void adjustScreenOnKeyboardVisible(boolean visible) {
        final int mode = visible ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        getWindow().setSoftInputMode(mode);
    }

    /**
     * Runs on every back stack change and reapplies the keyboard layout adjustment that onCreate
     * applies once at start.
     */
    private void handleBackStackChanges() {
        FragmentsKt.adjustScreenLayoutOnKeyboardVisible(this, TAG_FRAGMENT_TRANSACTION);
    }

    /**
     * Delegates to the base starter, which packs the callback intents and the app configuration
     * into the launch intent for this class.
     */
    static void startForCallbackIntent(AppConfiguration app, int theme, Activity caller, Intent successIntent, Intent errorIntent) {
        startForCallbackIntent(AuthenticationActivity.class, app, theme, caller, successIntent, errorIntent);
    }

    @Override
    public void end() {
        final AuthenticationInteraction.AuthenticationStep authenticationStep = currentAuthenticationStep;
        // When no fragment has reported a step yet, only the activity itself is finished.
        if (authenticationStep != null) {
            authenticationStep.finish();
        }

        finish();
    }

    @Override
    protected ViewGroup getContainerView() {
        return findViewById(R.id.authentication_coordinator_layout);
    }

    @Override
    public boolean hasFragment() {
        return FragmentsKt.hasFragment(this, TAG_FRAGMENT_TRANSACTION);
    }

    @Override
    public void onActionCanceled(AuthenticationInteraction.AuthenticationStep currentAuthenticationStep) {
        this.currentAuthenticationStep = currentAuthenticationStep;
        // A cancel ends the flow without sending any result to the caller.
        presenter.onAuthenticationFragmentCanceled();
    }

    @Override
    public void onActionCompleted(AuthenticationInteraction.AuthenticationStep currentAuthenticationStep) {
        this.currentAuthenticationStep = currentAuthenticationStep;
        // A null result makes the router return the credentials fragment for this subdomain.
        presenter.onAuthenticationFragmentCompleted(true, subdomain, null);
    }

    @Override
    public void onActionCompletedWithResult(AuthenticationInteraction.AuthenticationStep currentAuthenticationStep, AuthenticationResult result) {
        this.currentAuthenticationStep = currentAuthenticationStep;
        // The result type decides what happens next: TWO_FACTOR_AUTHENTICATION shows the
        // two-factor fragment, and any other type ends the flow.
        presenter.onAuthenticationFragmentCompleted(true, subdomain, result);
    }

    @Override
    public void onActionError(AuthenticationInteraction.AuthenticationStep currentAuthenticationStep) {
        this.currentAuthenticationStep = currentAuthenticationStep;
        // Passing false makes the presenter send ERROR and end the activity.
        presenter.onAuthenticationFragmentCompleted(false, subdomain, null);
    }

    @Override
    public void onBackStackChanged() {
        handleBackStackChanges();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays
        // while credentials are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.toolkit_android_signin_activity_authentication);

        // Applied once here because the back stack listener is registered below and only fires on
        // later changes.
        FragmentsKt.adjustScreenLayoutOnKeyboardVisible(this, TAG_FRAGMENT_TRANSACTION);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The title is cleared and the up arrow is shown; presses on that arrow are handled in
            // onSupportNavigateUp.
            ab.setTitle(null);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (savedInstanceState != null) {
            // On a first launch this stays null until onLookupSuccess sets it.
            subdomain = savedInstanceState.getString(KEY_SUBDOMAIN);
        }

        final AuthenticationResultSender sender = new AuthenticationResultSenderForCallbackIntents(this, extractSuccessIntent(), extractErrorIntent());

        final Bundle extraData = getIntent().getBundleExtra(KEY_TOOLKIT_DATA_BUNDLE);
        // The presenter constructor calls hasFragment and show on this view, so it must be created
        // after setContentView. After recreation the fragment that already exists is kept rather
        // than a new lookup fragment.
        presenter = new AuthenticationContainerPresenter(extractAppConfiguration(), this, sender, extraData);
    }

    @Override
    public void onLookupSuccess(String subdomain, AuthenticationOption option) {
        // Stored before the presenter runs, so that later action callbacks and onSaveInstanceState
        // carry this subdomain.
        this.subdomain = subdomain;
        presenter.onLookupFragmentCompleted(true, subdomain, option);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SUBDOMAIN, subdomain);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden before going back so it does not stay open over the previous
        // screen. Returning true marks up navigation as handled.
        hideKeyboard();
        onBackPressed();
        return true;
    }

    @Override
    public void show(BaseFragment fragment) {
        // The fragment is placed in the container view under the shared transaction tag.
        FragmentsKt.showFragment(AuthenticationActivity.this, fragment, R.id.container, TAG_FRAGMENT_TRANSACTION);
    }
}
