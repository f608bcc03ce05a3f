package com.zendesk.toolkit.android.signin;

/**
 * Forwards connectivity status changes to an attached {@link ConnectivityStateListener}.
 */
class ConnectivityMonitorDelegate {
    private ConnectivityStateListener listener;

    void onConnectionStatusChange(boolean isConnected) {
        // Read into a local so a concurrent setListener(null) cannot null it between the check and
        // the call.
        ConnectivityStateListener listener = this.listener;
        // Events arriving with no listener attached are dropped, not queued.
        if (listener == null) {
            return;
        }

        if (isConnected) {
            listener.onConnectionAvailable();
        } else {
            listener.onConnectionUnavailable();
        }
    }

    /**
     * @param listener A #ConnectivityStateListener listener.
     */
    void setListener(ConnectivityStateListener listener) {
        this.listener = listener;
    }
}
