/*
 * Wraps AppModule.provideApplication as a Factory so a component can fetch the Application lazily;
 * ZopimAppComponent caches it with DoubleCheck, and provideApplication throws NullPointerException
 * if the module returns null.
 */
package app.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<Application> {
    private final AppModule module;

    public ApplicationFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Application get() {
        return provideApplication(module);
    }

    public static ApplicationFactory create(AppModule module) {
        return new ApplicationFactory(module);
    }

    public static Application provideApplication(AppModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideApplication());
    }
}
