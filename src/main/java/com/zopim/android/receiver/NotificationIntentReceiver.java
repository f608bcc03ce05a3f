/*
 * Handles two broadcasts. A notification tap brings MainActivity to the front, and a logout
 * request reopens LoginActivity with the "Logout" action, clearing the activities stacked above
 * it.
 */
package com.zopim.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zopim.android.activity.LoginActivity;
import com.zopim.android.activity.MainActivity;
import com.zopim.android.app.ZopManager;

public class NotificationIntentReceiver extends BroadcastReceiver {
	private final static String TAG = NotificationIntentReceiver.class.getSimpleName(); 

	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.zopim.android.NOTIFICATION_INTENT".equals(intent.getAction())) {
			Intent newintent = new Intent(context, MainActivity.class);
			Activity activity = ZopManager.getCreatedActivity(LoginActivity.class);
			// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
			// copy.
			int flag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;

			// Both branches start MainActivity with REORDER_TO_FRONT plus NEW_TASK; NEW_TASK is
			// needed because a receiver's context is not an activity.
			if(activity==null) { // if login is not created
				flag |= Intent.FLAG_ACTIVITY_NEW_TASK;
				newintent.addFlags(flag);
				context.startActivity(newintent);
			} else {
				newintent.addFlags(flag | Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(newintent);
			}
		} else if ("com.zopim.android.LOGOUT_TO_MAIN_ACTIVITY_INTENT".equals(intent.getAction())) { // if a logout to the login screen was requested
			
			Activity act = ZopManager.getCurrentActivity(LoginActivity.class); 

			Intent newintent = new Intent(context, LoginActivity.class);
			newintent.setAction("Logout");
			// If a LoginActivity exists, it starts the intent itself, so NEW_TASK is not required.
			if (act != null) {
				newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act.startActivity(newintent);
			} else {
				// With no activity to start from, the receiver's context needs NEW_TASK.
				newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newintent);
			}
		}
	}

}
