/*
 * Hosts the sign-up email verification screen. onCreate inflates the shared authentication layout,
 * sets the title text and the toolbar, then places a VerifyEmailFragment in the container under a
 * fixed tag. Up navigation behaves like Back. Companion.createIntent builds the Intent that
 * callers use to start this activity with a theme value.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zendesk.toolkit.android.signin.BaseActivity;
import com.zendesk.toolkit.android.signin.FragmentsKt;
import com.zendesk.toolkit.android.signin.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VerifyEmailActivity extends BaseActivity {

    public static final Companion Companion = new Companion(null);
    /**
     * Tag passed to FragmentsKt.showFragment for the fragment added in onCreate.
     */
    private static final String TAG_FRAGMENT_TRANSACTION = "VerifyEmailActivityFragmentTransaction";

    private final void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The action bar's own title is cleared, because the title is shown by the layout's
            // toolbar TextView that onCreate fills in.
            supportActionBar.setTitle(null);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected ViewGroup getContainerView() {
        // The cast assumes this id names a ViewGroup in the layout set in onCreate, and the check
        // that follows throws if the view is not found.
        View findViewById = findViewById(R.id.authentication_coordinator_layout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.authen\u2026ation_coordinator_layout)");
        return (ViewGroup) findViewById;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setContentView must come first, because the findViewById calls below and in setupToolbar
        // find nothing before the layout exists.
        setContentView(R.layout.toolkit_android_signin_activity_authentication);
        ((TextView) findViewById(R.id.toolkit_android_signin_toolbar_title)).setText(R.string.toolkit_android_signin_signup_verify_email_title);
        setupToolbar();
        FragmentsKt.showFragment(this, VerifyEmailFragment.Companion.newInstance(), R.id.container, TAG_FRAGMENT_TRANSACTION);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is passed on as Back, and returning true reports the event as handled.
        onBackPressed();
        return true;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(Activity callerActivity, int i) {
            Intrinsics.checkNotNullParameter(callerActivity, "callerActivity");
            // The int argument goes to BaseActivity.putThemeToCallerIntent together with an Intent
            // that names this activity.
            Intent putThemeToCallerIntent = BaseActivity.putThemeToCallerIntent(new Intent(callerActivity, VerifyEmailActivity.class), i);
            Intrinsics.checkNotNullExpressionValue(putThemeToCallerIntent, "putThemeToCallerIntent(\n\u2026          theme\n        )");
            return putThemeToCallerIntent;
        }
    }
}
