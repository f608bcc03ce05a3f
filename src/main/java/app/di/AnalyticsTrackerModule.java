package app.di;

import android.app.Application;

import app.support.Analytics2;
import app.support.FirebaseAnalyticsTracker;

/**
 * Module supplying the Analytics2 binding; every instance created here wraps the given
 * Application.
 */
public class AnalyticsTrackerModule {
    Analytics2 provideAnalytics(Application app) {
        return new FirebaseAnalyticsTracker(app);
    }
}
