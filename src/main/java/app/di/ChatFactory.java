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
public final class ChatFactory implements Factory<TransportManager> {
    private final ServiceModule module;

    private final Provider<TransportManagerImpl> implProvider;

    public ChatFactory(ServiceModule module, Provider<TransportManagerImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    @Override
    public TransportManager get() {
        return provideChatHelper(module, implProvider.get());
    }

    public static TransportManager provideChatHelper(ServiceModule instance, TransportManagerImpl impl) {
        return Preconditions.checkNotNullFromProvides(instance.provideTransportManager(impl));
    }
}
