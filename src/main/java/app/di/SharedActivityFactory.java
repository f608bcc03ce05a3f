package app.di;

import com.zopim.ui.shared.ForegroundDetector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Unscoped factory: each get() builds a new ForegroundDetector with the app registered as
 * listener; the component wraps it to share one.
 */
public final class SharedActivityFactory implements Factory<ForegroundDetector> {
    private final AppModule module;

    public SharedActivityFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public ForegroundDetector get() {
        return provideSharedActivity(module);
    }

    public static SharedActivityFactory create(AppModule module) {
        return new SharedActivityFactory(module);
    }

    public static ForegroundDetector provideSharedActivity(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideForegroundDetector());
    }
}
