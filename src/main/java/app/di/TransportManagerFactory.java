/*
 * Factory binding TransportManager through ServiceModule: get() fetches a TransportManagerImpl
 * from implProvider, and the static provideTransportManager hands it to the module, throwing
 * NullPointerException through checkNotNullFromProvides if the module returns null.
 */
package app.di;

import transport.TransportManager;
import transport.TransportManagerImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory exposing TransportManagerImpl as TransportManager; the impl is resolved from its provider on every
 * get().
 */
public final class TransportManagerFactory implements Factory<TransportManager> {
    private final ServiceModule module;

    private final Provider<TransportManagerImpl> implProvider;

    public TransportManagerFactory(ServiceModule module, Provider<TransportManagerImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    @Override
    public TransportManager get() {
        return provideTransportManager(module, implProvider.get());
    }

    public static TransportManager provideTransportManager(ServiceModule instance, TransportManagerImpl impl) {
        // Static, so code that already holds an impl can bind it without the factory or its
        // provider.
        return Preconditions.checkNotNullFromProvides(instance.provideTransportManager(impl));
    }
}
