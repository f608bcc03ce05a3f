/*
 * Registered for both activity and component callbacks, but only two of them act. onTrimMemory at
 * TRIM_MEMORY_UI_HIDDEN marks the app as backgrounded, and the next onActivityResumed marks it as
 * foregrounded. The inBackground flag makes each change fire its event only once, so repeated
 * trims or resumes while already in that state do nothing. All other callbacks are empty.
 */
package io.rollout.android.client;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tells when the app goes to the background (its UI is hidden) and when it comes back to the
 * foreground (an activity is resumed after that).
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public interface Events {
        void onForegroundEvent();

        void onBackgroundEvent();
    }

    private final Events events;
    /**
     * Starts false, so the first resume after launch does not fire a foreground event.
     */
    private boolean inBackground = false;

    public ApplicationLifecycleHandler(Events events) {
        this.events = events;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example: UI_HIDDEN sets the flag and fires background; the next resume clears it and
        // fires foreground; a second resume fires nothing.
        if (inBackground) {
            inBackground = false;
            events.onForegroundEvent();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels are ignored, and a repeated UI_HIDDEN while in the background fires
        // nothing.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && !inBackground) {
            inBackground = true;
            events.onBackgroundEvent();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
