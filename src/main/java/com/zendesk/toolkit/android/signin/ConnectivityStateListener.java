/*
 * One call for each direction of change; implementers get no details about the network.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Told when the network connection comes and goes.
 */
interface ConnectivityStateListener {
    void onConnectionAvailable();

    void onConnectionUnavailable();
}
