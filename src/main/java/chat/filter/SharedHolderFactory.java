package chat.filter;

import shared.SharedTagHolder;

/**
 * Gets the shared tag holder from the module on every get call.
 */
public final class SharedHolderFactory implements dagger.internal.Factory<SharedTagHolder> {
    private final ChatFiltersModule module;

    public SharedHolderFactory(ChatFiltersModule chatFiltersModule) {
        this.module = chatFiltersModule;
    }

    public static SharedHolderFactory create(ChatFiltersModule chatFiltersModule) {
        return new SharedHolderFactory(chatFiltersModule);
    }

    public static SharedTagHolder proxySharedHolder(ChatFiltersModule chatFiltersModule) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(chatFiltersModule.provideSharedHolder());
    }

    @Override
    public SharedTagHolder get() {
        return proxySharedHolder(this.module);
    }
}
