/*
 * Passes the shared connection's status text to a StatusReceiver callback: once on construction,
 * so the caller sees the current status at once, and again on each STATUS_CHANGE broadcast.
 */
package com.zopim.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zopim.webio.BackgroundConnection;

public class ConnectionStatusReceiver extends BroadcastReceiver {
	private StatusReceiver mReceiver;
	
	public ConnectionStatusReceiver(StatusReceiver receiver) {
		mReceiver = receiver;
		broadcastChange();
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.zopim.android.STATUS_CHANGE".equals(action)) { // if the connection status changed
			broadcastChange();
		}
	}
	
	private void broadcastChange() {
		ConnectionController connection = BackgroundConnection.instance;
		// No callback is made while no connection instance exists.
		if (connection != null) {
			mReceiver.onConnectionStatusChange(connection.connectionStatus.toString());
		}
	}
	

}
