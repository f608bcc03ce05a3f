/*
 * Factory for RequestFactory: get() passes the stored ServiceModule to the static
 * provideRequestFactory, which returns the module's RequestFactory after a null check. It takes no
 * other inputs.
 */
package app.di;

import app.http.RequestFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the RequestFactory binding; each call produces a new instance from the module.
 */
public final class RequestFactoryFactory implements Factory<RequestFactory> {
    public static RequestFactory provideRequestFactory(ServiceModule instance) {
        // A null from the module fails here with an exception.
        return Preconditions.checkNotNullFromProvides(instance.provideRequestFactory());
    }

    @Override
    public RequestFactory get() {
        return provideRequestFactory(module);
    }

    private final ServiceModule module;

    /**
     * The only way to build this factory; the caller supplies the module directly.
     */
    public RequestFactoryFactory(ServiceModule module) {
        this.module = module;
    }
}
