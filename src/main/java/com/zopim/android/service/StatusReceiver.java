/*
 * Callback contract for reporting a connection status given as a string.
 */
package com.zopim.android.service;

public interface StatusReceiver {
	public void onConnectionStatusChange(String status);
}
