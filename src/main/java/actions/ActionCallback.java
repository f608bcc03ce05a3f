/*
 * Receives exactly one of its two calls for each ActionDispatcher.dispatch.
 */
package actions;

/**
 * Result of a dispatched action: confirmed when the action may go ahead, cancelled when the policy
 * refused it (the reason has already been shown to the agent).
 */
public interface ActionCallback {

    void onConfirmed();

    void onCancelled();
}
