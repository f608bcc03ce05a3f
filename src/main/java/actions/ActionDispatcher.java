/*
 * Joins the policy check to the UI: the caller learns the outcome only through the callback, and a
 * refusal is toasted here first.
 */
package actions;

import android.app.Activity;
import android.widget.Toast;

import app.chat.session.AgentSession;

/**
 * Runs an action through its policy: an allowed action is confirmed to the callback, a refused one
 * shows the reason as a toast and is cancelled.
 */
public class ActionDispatcher {

    private final ActionPolicy policy;

    public ActionDispatcher(ActionPolicy policy) {
        this.policy = policy;
    }

    public void dispatch(ChatAction action, AgentSession session, Activity activity, ActionCallback callback) {
        int refusal = policy.check(action, session);
        if (refusal == ActionPolicy.ALLOWED) {
            callback.onConfirmed();
        } else {
            // The refusal is a string resource id, so makeText takes its resource-id form.
            Toast.makeText(activity, refusal, Toast.LENGTH_SHORT).show();
            callback.onCancelled();
        }
    }
}
