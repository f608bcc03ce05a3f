/*
 * Keeps process-wide static flags describing network state, refreshed whenever the receiver gets a
 * broadcast or updateStats is called directly. ZopSocket.reconnect reads connected to decide
 * whether to attempt a connection, and getStats formats the same flags for display.
 */
package com.zopim.webio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver
{
	public static boolean connected = false;
	public static boolean wifi_connected = false;
	public static boolean mobile_connected = false;
	public static String status = null;
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		updateStats(context);
	}
	
	public static String getStats(){
		return "Connection: "+status+"\n"+
				"Connected: "+connected+", "+
				"Wifi: "+wifi_connected+", "+
				"Mobile: "+mobile_connected+""; 
	}
	
	public static void updateStats(final Context context){
		final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final android.net.NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		// connected follows the active network, but the wifi and mobile flags use isAvailable, so
		// they can be true while connected is false.
		connected = (activeNetwork != null && activeNetwork.isConnected());
				
		wifi_connected = (wifi != null && wifi.isAvailable())?true:false;
		mobile_connected = (mobile != null && mobile.isAvailable())?true:false;
		// Wifi wins when both networks are available.
		if(wifi_connected){
			status = "wifi";
		}else if(mobile_connected){
			status = "mobile";
		}else{
			status = "not connected";
		}
	}
}
