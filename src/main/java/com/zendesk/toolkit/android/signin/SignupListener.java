/*
 * Callback for the end of a sign-up. NO_OP ignores both outcomes and can be passed where no real
 * listener is given; the nested Companion holds only its own instance.
 */
package com.zendesk.toolkit.android.signin;

public interface SignupListener {
    SignupListener NO_OP = new SignupListener() {
        @Override
        public void onSignupFailure(FailureReason reason) {
        }

        @Override
        public void onSignupSuccess() {
        }
    };

    void onSignupSuccess();

    void onSignupFailure(FailureReason reason);

    public static final class Companion {
        static final Companion INSTANCE;

        static {
            INSTANCE = new Companion();
        }

        private Companion() {
        }
    }
}
