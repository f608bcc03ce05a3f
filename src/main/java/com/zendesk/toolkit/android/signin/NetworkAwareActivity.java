/*
 * Base activity that shows a no-connection message while the device is offline. The monitor is
 * started in onStart and stopped in onStop, so updates arrive only while the screen is visible.
 * The listener callbacks switch the message on and off.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Base of the sign-in screens that need the network: while the activity is started it watches the
 * connection and shows a persistent message while there is none.
 */
public abstract class NetworkAwareActivity extends BaseActivity implements ConnectivityStateListener {

    /**
     * Created on the first onStart and reused across later stop/start cycles, so the listener is
     * set only once.
     */
    private ConnectivityMonitor connectivityMonitor;

    @Override
    protected void onStart() {
        super.onStart();
        if (connectivityMonitor == null) {
            connectivityMonitor = new ConnectivityMonitor(this);
            connectivityMonitor.setListener(this);
        }
        // Registering the receiver delivers the current state at once (a sticky broadcast).
        connectivityMonitor.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guards against onStop running without a monitor having been created.
        if (connectivityMonitor != null) {
            connectivityMonitor.stop();
        }
    }

    @Override
    public void onConnectionAvailable() {
        // Removes the message that onConnectionUnavailable showed.
        dismissPersistentSnackbar();
    }

    @Override
    public void onConnectionUnavailable() {
        showSnackbar(getString(R.string.toolkit_android_signin_error_message_no_connection), true);
    }
}
