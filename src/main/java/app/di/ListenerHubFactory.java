package app.di;

import transport.ListenerHub;
import transport.ListenerHubImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Adapts an ListenerHubImpl to the ListenerHub interface, resolving a new impl on each get().
 */
public final class ListenerHubFactory implements Factory<ListenerHub> {
    public static ListenerHub provideListenerHub(ServiceModule instance, ListenerHubImpl impl) {
        return Preconditions.checkNotNullFromProvides(instance.provideListenerHub(impl));
    }

    @Override
    public ListenerHub get() {
        return provideListenerHub(module, implProvider.get());
    }

    private final ServiceModule module;

    private final Provider<ListenerHubImpl> implProvider;

    public ListenerHubFactory(ServiceModule module, Provider<ListenerHubImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }
}
