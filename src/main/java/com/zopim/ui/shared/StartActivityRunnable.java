/*
 * Opens the activity described by a DelayedNavigation: it builds an explicit Intent, starts it,
 * optionally finishes the current activity and sets a transition, then clears the activity's
 * transitioning flag.
 */
package com.zopim.ui.shared;

import android.annotation.SuppressLint;
import android.content.Intent;

class StartActivityRunnable implements Runnable {
    final DelayedNavigation navigation;

    StartActivityRunnable(DelayedNavigation navigation) {
        this.navigation = navigation;
    }

    @SuppressLint("PrivateResource")
    @Override
    public void run() {
        Intent intent = new Intent(navigation.activity, navigation.activityClass);
        if (navigation.action != null) {
            // The action travels as a string extra under INTENT_ACTION_KEY, which the started
            // activity has to read with the same key.
            intent.putExtra("INTENT_ACTION_KEY", navigation.action);
        }
        navigation.activity.startActivity(intent);
        if (navigation.finishCurrent) {
            navigation.activity.finish();
        }
        // Only a positive enter animation id applies the transition. With 0 the system default
        // stays and exitAnim is ignored.
        if (navigation.enterAnim > 0) {
            navigation.activity.overridePendingTransition(navigation.enterAnim, navigation.exitAnim);
        }
        navigation.activity.transitioning = false;
    }
}
