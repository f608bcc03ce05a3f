package com.zendesk.toolkit.android.signin.flow.signup;

import android.app.Activity;

import com.zendesk.toolkit.android.signin.AppConfiguration;

/**
 * Public entry point of the sign-up flow. The caller gets the outcome as an activity result under
 * requestCode.
 */
public final class SignUpFlow {

    public static final SignUpFlow INSTANCE = new SignUpFlow();

    private SignUpFlow() {
    }

    public static final void startForCallbackIntent(
            final AppConfiguration appConfiguration,
            final int requestCode,
            Activity callerActivity
    ) {
        SignUpActivity.Companion.startForCallbackIntent(
                appConfiguration,
                requestCode,
                callerActivity
        );
    }
}
