/*
 * Factory with no dependencies: get() calls the static provideForegroundDetector, which asks
 * AppModule for a detector and throws on null through checkNotNullFromProvides.
 */
package app.di;

import com.zopim.ui.shared.ForegroundDetector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Unscoped factory: each get() builds a new ForegroundDetector with the app registered as
 * listener; the component wraps it to share one.
 */
public final class ForegroundDetectorFactory implements Factory<ForegroundDetector> {
    private final AppModule module;

    /**
     * Holds only the module; no detector is stored, so every get() reaches the module again.
     */
    public ForegroundDetectorFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public ForegroundDetector get() {
        return provideForegroundDetector(module);
    }

    public static ForegroundDetectorFactory create(AppModule module) {
        return new ForegroundDetectorFactory(module);
    }

    public static ForegroundDetector provideForegroundDetector(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideForegroundDetector());
    }
}
