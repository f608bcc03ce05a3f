/*
 * Contract between a sign-in step and its host. The step runs through Action.start, reports one
 * outcome to the ActionListener, and names itself, so the host knows which step answered. The host
 * calls finish on a step when the flow ends.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AuthenticationResult;

/**
 * How a sign-in step (credentials, two-factor code, OAuth) talks to the screen hosting it.
 */
public interface AuthenticationInteraction {

    /**
     * Something a step does, reporting its outcome to the listener.
     */
    interface Action {
        void start(ActionListener actionListener);
    }

    /**
     * The host's side: each callback names the step that reported it.
     */
    interface ActionListener {
        void onActionCanceled(AuthenticationStep currentAuthenticationStep);

        /**
         * The step is done without a result of its own (for example "use email sign-in instead").
         */
        void onActionCompleted(AuthenticationStep currentAuthenticationStep);

        /**
         * The result-carrying completion, as against onActionCompleted, which has no result.
         */
        void onActionCompletedWithResult(AuthenticationStep currentAuthenticationStep, AuthenticationResult result);

        void onActionError(AuthenticationStep currentAuthenticationStep);
    }

    /**
     * A step on screen; finish() ends its pending work when the flow ends.
     */
    interface AuthenticationStep {
        void finish();
    }
}
