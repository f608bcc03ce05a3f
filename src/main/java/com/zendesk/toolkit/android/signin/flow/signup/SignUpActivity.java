/*
 * Hosts the two-screen sign-up flow in one fragment container. onCreate sets up the layout and
 * toolbar, then creates SignUpContainerPresenter, which shows the credentials screen unless a
 * fragment already exists. Finished credentials come back through onCredentials, and the presenter
 * then shows the personal-information screen. A fragment-lifecycle callback sets the toolbar title
 * for whichever screen starts, and onAccountCreated replaces this activity with the
 * email-verification one.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.FragmentsKt;
import com.zendesk.toolkit.android.signin.R;
import com.zendesk.toolkit.android.signin.flow.BaseFragment;
import com.zendesk.toolkit.android.signin.flow.FlowEntryPointActivity;

public final class SignUpActivity extends FlowEntryPointActivity
        implements
            SignUpContainerView,
            FragmentManager.OnBackStackChangedListener,
            CredentialsListener,
            AccountCreatedListener {

    public static final Companion Companion = new Companion();

    /**
     * One tag shared by showing, finding and keyboard-layout handling, so all three work on the
     * same fragment.
     */
    private static final String TAG_FRAGMENT_TRANSACTION = "SignUpActivityFragmentTransaction";
    /**
     * Reads toolbarTitle, so onCreate must assign it before any fragment can start. Fragments of
     * other types leave the title unchanged.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentStarted(FragmentManager manager, Fragment fragment) {
            if (fragment instanceof CredentialsFragment) {
                toolbarTitle.setText(
                        R.string.toolkit_android_signin_signup_credentials_title
                );
            } else if (fragment instanceof PersonalInformationFragment) {
                toolbarTitle.setText(
                        R.string.toolkit_android_signin_signup_personal_information_title
                );
            }
        }
    };
    private SignUpContainerPresenter presenter;
    private TextView toolbarTitle;

    @Override
    protected ViewGroup getContainerView() {
        final View rootView = findViewById(R.id.authentication_coordinator_layout);
        return (ViewGroup) rootView;
    }

    @Override
    public boolean hasFragment() {
        // Lets SignUpContainerPresenter skip adding the credentials screen when a fragment under
        // the shared tag already exists, as after the fragment manager restores state on
        // recreation.
        return FragmentsKt.hasFragment(this, TAG_FRAGMENT_TRANSACTION);
    }

    @Override
    public void onAccountCreated() {
        // The current theme is carried over to the verification screen. finish removes sign-up
        // from the back stack so Back does not return to it.
        startActivity(VerifyEmailActivity.Companion.createIntent(this, extractTheme()));
        finish();
    }

    @Override
    public void onBackStackChanged() {
        handleBackStackChanges();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolkit_android_signin_activity_authentication);
        toolbarTitle = findViewById(R.id.toolkit_android_signin_toolbar_title);

        FragmentsKt.adjustScreenLayoutOnKeyboardVisible(this, TAG_FRAGMENT_TRANSACTION);

        final var toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Created after setContentView because its constructor may already call show, which needs
        // the container in the layout.
        presenter = new SignUpContainerPresenter(this);

        // Passing false limits the callback to fragments of this manager, not their child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                fragmentLifecycleCallback, false
        );
    }

    @Override
    public void onCredentials(final CredentialsResult credentialsResult) {
        presenter.onCredentialsFragmentCompleted(credentialsResult);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden before going back so it does not stay open over the previous
        // screen. Returning true marks Up as handled.
        hideKeyboard();

        onBackPressed();
        return true;
    }

    @Override
    public void show(final BaseFragment fragment) {
        FragmentsKt.showFragment(this, fragment, R.id.container, TAG_FRAGMENT_TRANSACTION);
    }

    /**
     * Handle back stack changes so we can update the screen layout to adjust for the keyboard.
     */
    private void handleBackStackChanges() {
        FragmentsKt.adjustScreenLayoutOnKeyboardVisible(this, TAG_FRAGMENT_TRANSACTION);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void startForCallbackIntent(
                final AppConfiguration appConfiguration,
                final int theme,
                final Activity callerActivity
        ) {
            FlowEntryPointActivity.startForCallbackIntent(
                    SignUpActivity.class, appConfiguration, theme, callerActivity, null, null
            );
        }
    }
}
