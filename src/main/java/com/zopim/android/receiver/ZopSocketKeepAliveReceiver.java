/*
 * Turns the RECONNECT, PING and BACKGROUND broadcasts into a reconnect, a keep-alive ping on the
 * shared connection, or a switch of the running service into background mode; other actions are
 * ignored.
 */
package com.zopim.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zopim.android.service.ZopService;
import com.zopim.webio.BackgroundConnection;

public class ZopSocketKeepAliveReceiver extends BroadcastReceiver {
	private static final String TAG =  ZopSocketKeepAliveReceiver.class.getSimpleName();
	  
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("RECONNECT".equals(action)) { // if trying to reconnect
			BackgroundConnection.getInstance().reconnect();
		} else if("PING".equals(action)) { // if trying to ping
			BackgroundConnection.getInstance().ping();
		} else if("BACKGROUND".equals(action)) { // turn to background state
			// When the service is not running, BACKGROUND does nothing.
			if(ZopService.mService!=null) {
				ZopService.mService.startBackgroundMode();
			}
		}
	}
}
