/*
 * Checked exception that marks a request as skipped because the device has no network connection.
 */
package com.zendesk.toolkit.android.signin;

/**
 * A request was not made because the device has no network connection.
 */
public class NoNetworkConnectionException extends Exception {
    public NoNetworkConnectionException() {
        super("No network connection");
    }
}
