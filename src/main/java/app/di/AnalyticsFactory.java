/*
 * Wraps AnalyticsTrackerModule in dagger's Factory interface. get() resolves the Application and
 * delegates to the static provideAnalytics, which can also be called without a factory instance,
 * so both paths share one null check.
 */
package app.di;

import android.app.Application;

import app.support.Analytics;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the Analytics binding, resolving the Application lazily on each get().
 */
public final class AnalyticsFactory implements Factory<Analytics> {
    private final AnalyticsTrackerModule module;

    private final Provider<Application> applicationProvider;

    public AnalyticsFactory(AnalyticsTrackerModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Analytics get() {
        return provideAnalytics(module, applicationProvider.get());
    }

    /**
     * Same as the constructor; nothing is cached, so each get() calls the module again.
     */
    public static AnalyticsFactory create(AnalyticsTrackerModule module,
            Provider<Application> applicationProvider) {
        return new AnalyticsFactory(module, applicationProvider);
    }

    /**
     * Rejects a null result from the module with an exception instead of passing it into the
     * graph.
     */
    public static Analytics provideAnalytics(AnalyticsTrackerModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideAnalytics(app));
    }
}
