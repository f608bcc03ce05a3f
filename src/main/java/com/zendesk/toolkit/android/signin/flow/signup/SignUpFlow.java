package com.zendesk.toolkit.android.signin.flow.signup;

import android.app.Activity;

import com.zendesk.toolkit.android.signin.AppConfiguration;

/**
 * Public entry point of the sign-up flow. theme is the style resource the flow's screens use; the
 * flow is started with startActivity, so the caller gets no activity result.
 */
public final class SignUpFlow {

    public static final SignUpFlow INSTANCE = new SignUpFlow();

    private SignUpFlow() {
    }

    public static final void startForCallbackIntent(
            final AppConfiguration appConfiguration,
            final int theme,
            Activity callerActivity
    ) {
        SignUpActivity.Companion.startForCallbackIntent(
                appConfiguration,
                theme,
                callerActivity
        );
    }
}
