/*
 * Turns the application's activity lifecycle callbacks into four events for a single listener:
 * first activity created, last activity destroyed, app in background and app in foreground. It
 * registers itself when constructed and keeps two counters, one for activities created but not
 * destroyed and one for activities started but not stopped. Each of the four handled callbacks
 * updates one counter and then re-checks both conditions, so some events can fire more than once.
 */
package com.zendesk.toolkit.android.signin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zendesk.logger.Logger;

class ApplicationLifecycleNotifier extends ActivityLifecycleCallbacksAdapter {

    private static final String TAG = "ApplicationLifecycleNotifier";

    interface LifecycleListener {
        void onFirstActivityCreated();

        void onLastActivityDestroyed();

        void onApplicationInBackground();

        void onApplicationInForeground();
    }

    private int activitiesInMemory;
    private int startedActivities;
    private boolean didNotifyApplicationInForeground;

    private LifecycleListener lifecycleListener;

    ApplicationLifecycleNotifier(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("Application cannot be null");
        }
        // Callbacks arriving before setLifecycleListener still update the counters but report
        // nothing.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The application counts as being in background when no activity is started.
     * <p>
     * The activitiesInMemory value is not used here, since it only keeps track of the number of
     * Activities that are loaded in memory, even if they are not visible.
     */
    private boolean isApplicationInBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityCreated(Activity ignoredActivity, Bundle ignoredBundle) {
        activitiesInMemory++;
        notifyListeners();
    }

    @Override
    public void onActivityDestroyed(Activity ignoredActivity) {
        activitiesInMemory--;
        notifyListeners();
    }

    @Override
    public void onActivityStarted(Activity ignoredActivity) {
        startedActivities++;
        notifyListeners();
    }

    @Override
    public void onActivityStopped(Activity ignoredActivity) {
        startedActivities--;
        notifyListeners();
    }

    void setLifecycleListener(LifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    private void notifyListeners() {
        if (lifecycleListener == null) {
            return;
        }

        notifyActivitiesInMemory();
        notifyApplicationState();
    }

    private void notifyActivitiesInMemory() {
        // Any callback can fire this, not only creation: with one activity, onActivityStarted
        // leaves the count at 1, so onFirstActivityCreated fires again.
        if (activitiesInMemory == 1) {
            Logger.d(TAG, "Notify first activity created");
            lifecycleListener.onFirstActivityCreated();
        } else if (activitiesInMemory == 0) {
            Logger.d(TAG, "Notify last activity destroyed");
            lifecycleListener.onLastActivityDestroyed();
        }
    }

    private void notifyApplicationState() {
        // This fires on every callback while nothing is started, including onActivityCreated
        // before the first start, and resets the flag so the next start reports foreground.
        if (isApplicationInBackground()) {
            Logger.d(TAG, "Notify application in background");
            didNotifyApplicationInForeground = false;
            lifecycleListener.onApplicationInBackground();
            return;
        }

        // The flag lets foreground fire only once per transition; a second activity starting with
        // one already started (count 1 to 2) fires nothing.
        if (!didNotifyApplicationInForeground) {
            Logger.d(TAG, "Notify application in foreground");
            didNotifyApplicationInForeground = true;
            lifecycleListener.onApplicationInForeground();
        }
    }
}
