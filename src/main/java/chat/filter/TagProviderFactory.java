/*
 * Dagger factory that obtains a TagProvider from the module on each get.
 */
package chat.filter;

public final class TagProviderFactory implements dagger.internal.Factory<TagProvider> {
    private final ChatFiltersModule module;

    public TagProviderFactory(ChatFiltersModule chatFiltersModule) {
        this.module = chatFiltersModule;
    }

    public static TagProviderFactory create(ChatFiltersModule chatFiltersModule) {
        return new TagProviderFactory(chatFiltersModule);
    }

    public static TagProvider proxyTagProvider(ChatFiltersModule chatFiltersModule) {
        // The module makes a new TagProviderImpl per call; the component's DoubleCheck wrapper is
        // what keeps a single one.
        return dagger.internal.Preconditions.checkNotNullFromProvides(chatFiltersModule.provideTagProvider());
    }

    @Override
    public TagProvider get() {
        return proxyTagProvider(this.module);
    }
}
