/*
 * Receives push deliveries from Google Cloud Messaging and, for ordinary messages, routes the
 * payload by its "__type" extra to the running ZopService: it confirms push activation, raises
 * incoming-chat or message notifications, or announces a visitor. Any other type is logged key by
 * key. Each service call is skipped when ZopService.mService is null, so a push that arrives while
 * no service instance exists has no visible effect.
 */
package com.zopim.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zopim.webio.ZopWsDebugger;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	private final static String TAG = GcmBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The message type separates send errors and deletion notices from regular data messages.
		String messageType = gcm.getMessageType(intent);

		Bundle extras = intent.getExtras();
		// An empty extras bundle is ignored. Send-error and deleted notices match empty branches,
		// so only regular messages reach processMessage, and those are also mirrored to the
		// debugger.
		if (!extras.isEmpty()) { 
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			} 
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				processMessage(extras);
				
				ZopWsDebugger.get().debug("GCM", extras.toString());
			}
		}
		
        // The result code is set to OK whichever branch ran, including when nothing was handled.
        setResultCode(Activity.RESULT_OK);
	}
	
	private void processMessage(Bundle extras) {
		String type = extras.getString("__type");
		if("android.push.status".equals(type)) {
			String status = extras.getString("status");
			if("enabled".equals(status)) {
				if (ZopService.mService != null) {
					ZopService.mService.pushActivated();
				}
			}
		}
		else if("chat.incoming".equals(type)) {
			extras.getString("nick");
			String name = extras.getString("name");
			String msg = extras.getString("msg");
			extras.getString("channel");
			
			try {
				// If request_info cannot be parsed, or lacks a time, new or unread field, the
				// JSONException is caught and the incoming-chat notification is skipped.
				JSONObject request_info = new JSONObject(extras.getString("request_info", ""));
				request_info.getLong("time");
				request_info.getInt("new");
				int unread = request_info.getInt("unread");
				if (ZopService.mService != null) {
					ZopService.mService.addIncomingChatNotification(name, msg, unread);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("chat.msg".equals(type)) {
			extras.getString("nick");
			String name = extras.getString("name");
			String msg = extras.getString("msg");
			extras.getString("channel");
            if (ZopService.mService != null) {
				ZopService.mService.addIncomingMessageNotification(name, msg);
			}
		} else if ("visitor.incoming".equals(type)) {
			String name = extras.getString("name");
			if (ZopService.mService != null) {
				ZopService.mService.incomingVisitor(name);
			}
		} else {
			// Types not matched above are only logged, one "key : value" line per extra.
			Set<String> keyset = extras.keySet();
			for (String key : keyset) {
				Log.i(TAG, key + " : "  + extras.get(key));
			}
		}
	}
}
