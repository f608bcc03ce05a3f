package com.zendesk.toolkit.android.signin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A simple {@link BroadcastReceiver} to monitor connectivity state.
 * A {@link ConnectivityStateListener} can be attached to receive notifications about
 * connection status changes.
 */
public class ConnectivityMonitor extends BroadcastReceiver {
    private final Context context;
    private final ConnectivityMonitorDelegate delegate;
    private final IntentFilter filter;

    ConnectivityMonitor(Context context) {
        this.context = context;
        this.filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.delegate = new ConnectivityMonitorDelegate();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The system adds the "noConnectivity" extra only when connectivity is lost, so its
        // absence is treated as connected.
        boolean connected = !intent.hasExtra("noConnectivity");
        delegate.onConnectionStatusChange(connected);
    }

    /**
     * @param listener A #ConnectivityStateListener listener.
     */
    void setListener(ConnectivityStateListener listener) {
        delegate.setListener(listener);
    }

    /**
     * start() and stop() must be paired; calling stop() without a prior start() makes
     * unregisterReceiver throw.
     */
    void start() {
        context.registerReceiver(this, filter);
    }

    void stop() {
        context.unregisterReceiver(this);
    }
}
