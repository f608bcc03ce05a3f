package app.di;

import chat.helper.EventSink;
import chat.helper.EventSinkImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Adapts an EventSinkImpl to the EventSink interface, resolving a new impl on each get().
 */
public final class EventSinkFactory implements Factory<EventSink> {
    public static EventSink provideEventSink(ServiceModule instance, EventSinkImpl impl) {
        return Preconditions.checkNotNullFromProvides(instance.provideEventSink(impl));
    }

    @Override
    public EventSink get() {
        return provideEventSink(module, implProvider.get());
    }

    private final ServiceModule module;

    private final Provider<EventSinkImpl> implProvider;

    public EventSinkFactory(ServiceModule module, Provider<EventSinkImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }
}
