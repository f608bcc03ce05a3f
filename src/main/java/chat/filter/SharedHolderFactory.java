/*
 * Dagger factory that supplies the activity-scoped SharedFilterDataHolder through the module on
 * each get.
 */
package chat.filter;

import filter.SharedFilterDataHolder;

public final class SharedHolderFactory implements dagger.internal.Factory<SharedFilterDataHolder> {
    private final ChatFiltersModule module;

    public SharedHolderFactory(ChatFiltersModule chatFiltersModule) {
        this.module = chatFiltersModule;
    }

    public static SharedHolderFactory create(ChatFiltersModule chatFiltersModule) {
        return new SharedHolderFactory(chatFiltersModule);
    }

    public static SharedFilterDataHolder proxySharedHolder(ChatFiltersModule chatFiltersModule) {
        // Fails with NullPointerException from the module while the fragment has no activity, and
        // here if the module returns null.
        return dagger.internal.Preconditions.checkNotNullFromProvides(chatFiltersModule.provideSharedHolder());
    }

    @Override
    public SharedFilterDataHolder get() {
        return proxySharedHolder(this.module);
    }
}
