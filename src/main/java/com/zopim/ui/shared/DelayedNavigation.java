/*
 * Holds the settings for opening another activity from a NetworkAwareActivity. When run, it
 * schedules a StartActivityRunnable that reads these settings after delayMs milliseconds.
 */
package com.zopim.ui.shared;

import android.os.Handler;

class DelayedNavigation implements Runnable {

    final NetworkAwareActivity activity;
    final Class activityClass;
    final boolean finishCurrent;
    final int enterAnim;
    final int exitAnim;
    final long delayMs;
    final String action;

    DelayedNavigation(NetworkAwareActivity activity, Class activityClass, String action, boolean finishCurrent,
                      int enterAnim, int exitAnim, long delay) {
        this.activity = activity;
        this.activityClass = activityClass;
        this.action = action;
        this.finishCurrent = finishCurrent;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.delayMs = delay;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so run must be called on a thread that
     * has one, such as the main thread. The activity is then started on that same thread.
     */
    @Override
    public void run() {
        // start the activity after the given delay
        new Handler().postDelayed(new StartActivityRunnable(this), delayMs);
    }
}
