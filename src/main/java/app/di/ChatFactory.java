package app.di;

import chat.helper.ChatHelper;
import chat.helper.ChatHelperImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory exposing ChatHelperImpl as ChatHelper; the impl is resolved from its provider on every
 * get().
 */
public final class ChatFactory implements Factory<ChatHelper> {
    private final ServiceModule module;

    private final Provider<ChatHelperImpl> implProvider;

    public ChatFactory(ServiceModule module, Provider<ChatHelperImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    @Override
    public ChatHelper get() {
        return provideChatHelper(module, implProvider.get());
    }

    public static ChatHelper provideChatHelper(ServiceModule instance, ChatHelperImpl impl) {
        return Preconditions.checkNotNullFromProvides(instance.provideEventSource(impl));
    }
}
