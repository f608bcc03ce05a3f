package app.di;

import android.app.Application;

import app.support.Analytics2;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the Analytics2 binding, resolving the Application lazily on each get().
 */
public final class ConnectionFactory implements Factory<Analytics2> {
    private final AnalyticsTrackerModule module;

    private final Provider<Application> applicationProvider;

    public ConnectionFactory(AnalyticsTrackerModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Analytics2 get() {
        return provideConnection(module, applicationProvider.get());
    }

    public static ConnectionFactory create(AnalyticsTrackerModule module,
            Provider<Application> applicationProvider) {
        return new ConnectionFactory(module, applicationProvider);
    }

    /**
     * Rejects a null result from the module with an exception instead of passing it into the
     * graph.
     */
    public static Analytics2 provideConnection(AnalyticsTrackerModule instance, Application app) {
        return Preconditions.checkNotNullFromProvides(instance.provideAnalytics(app));
    }
}
