/*
 * Binds PublicKeyFetcher through ServiceModule. get() asks implProvider for a
 * PublicKeyFetcherImpl, and the static providePublicKeyFetcher passes it to the module and returns
 * whatever the module maps it to. checkNotNullFromProvides throws NullPointerException if that
 * result is null.
 */
package app.di;

import transport.PublicKeyFetcher;
import transport.PublicKeyFetcherImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Adapts an PublicKeyFetcherImpl to the PublicKeyFetcher interface, resolving a new impl on each get().
 */
public final class PublicKeyFetcherFactory implements Factory<PublicKeyFetcher> {
    public static PublicKeyFetcher providePublicKeyFetcher(ServiceModule instance, PublicKeyFetcherImpl impl) {
        return Preconditions.checkNotNullFromProvides(instance.providePublicKeyFetcher(impl));
    }

    @Override
    public PublicKeyFetcher get() {
        return providePublicKeyFetcher(module, implProvider.get());
    }

    private final ServiceModule module;

    /**
     * Queried on every get(); whether the impl is new each time depends on this provider.
     */
    private final Provider<PublicKeyFetcherImpl> implProvider;

    public PublicKeyFetcherFactory(ServiceModule module, Provider<PublicKeyFetcherImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }
}
