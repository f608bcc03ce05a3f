/*
 * Dagger factory that asks the module for the fragment-scoped ChatFilterDataHolder on each get.
 */
package chat.filter;

public final class DataHolderFactory implements dagger.internal.Factory<ChatFilterDataHolder> {
    private final ChatFiltersModule module;

    public DataHolderFactory(ChatFiltersModule chatFiltersModule) {
        this.module = chatFiltersModule;
    }

    public static DataHolderFactory create(ChatFiltersModule chatFiltersModule) {
        return new DataHolderFactory(chatFiltersModule);
    }

    public static ChatFilterDataHolder proxyDataHolder(ChatFiltersModule chatFiltersModule) {
        // Throws NullPointerException if the module returns null; repeated calls still get the
        // same holder because ViewModelProviders reuses it for the fragment.
        return dagger.internal.Preconditions.checkNotNullFromProvides(chatFiltersModule.provideDataHolder());
    }

    @Override
    public ChatFilterDataHolder get() {
        return proxyDataHolder(this.module);
    }
}
