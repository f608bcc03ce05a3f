/*
 * Factory for RateAppHelper. get() resolves an Application and then an Analytics from their
 * providers, and the static provideRateAppHelper passes both to AppModule.provideRateAppHelper. A
 * null result becomes a NullPointerException through checkNotNullFromProvides instead of reaching
 * the caller. create() and the public constructor build the same factory.
 */
package app.di;

import android.app.Application;

import app.support.Analytics;
import app.support.RateAppHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for RateAppHelper; application and analytics are resolved on each get(), so caching
 * depends on the caller wrapping it.
 */
public final class RateAppHelperFactory implements Factory<RateAppHelper> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<Analytics> analyticsProvider;

    public RateAppHelperFactory(AppModule module, Provider<Application> applicationProvider,
            Provider<Analytics> analyticsProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public RateAppHelper get() {
        // Both providers are queried on every call, so the module receives whatever those
        // providers return at that moment.
        return provideRateAppHelper(module, applicationProvider.get(), analyticsProvider.get());
    }

    public static RateAppHelperFactory create(AppModule module,
            Provider<Application> applicationProvider,
            Provider<Analytics> analyticsProvider) {
        return new RateAppHelperFactory(module, applicationProvider, analyticsProvider);
    }

    /**
     * Fails with an exception if the module returns null instead of passing null on.
     */
    public static RateAppHelper provideRateAppHelper(AppModule instance, Application app,
            Analytics analytics) {
        return Preconditions.checkNotNullFromProvides(instance.provideRateAppHelper(app, analytics));
    }
}
