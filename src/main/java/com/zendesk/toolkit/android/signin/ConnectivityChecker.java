/*
 * Queries the system ConnectivityManager on every call and keeps no state beyond the context, so
 * each answer holds only for the moment it was asked.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is connected to a network right now.
 */
class ConnectivityChecker {
    private final Context context;

    ConnectivityChecker(Context context) {
        this.context = context;
    }

    boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as offline instead of throwing.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both read as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
