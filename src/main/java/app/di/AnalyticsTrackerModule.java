/*
 * Binds the Analytics interface to FirebaseAnalyticsTracker; each call to provideAnalytics creates
 * a new tracker.
 */
package app.di;

import android.app.Application;

import app.support.Analytics;
import app.support.FirebaseAnalyticsTracker;

/**
 * Module supplying the Analytics binding; every instance created here wraps the given
 * Application.
 */
public class AnalyticsTrackerModule {
    Analytics provideAnalytics(Application app) {
        return new FirebaseAnalyticsTracker(app);
    }
}
