package app.di;

import app.http.RequestFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the RequestFactory binding; each call produces a new instance from the module.
 */
public final class ReportFactory implements Factory<RequestFactory> {
    public static RequestFactory provideAttachment(ServiceModule instance) {
        // A null from the module fails here with an exception.
        return Preconditions.checkNotNullFromProvides(instance.provideRequestFactory());
    }

    @Override
    public RequestFactory get() {
        return provideAttachment(module);
    }

    private final ServiceModule module;

    public ReportFactory(ServiceModule module) {
        this.module = module;
    }
}
