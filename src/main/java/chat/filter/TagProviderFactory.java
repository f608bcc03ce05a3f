package chat.filter;

/**
 * Gets the tag provider from the module on every get call.
 */
public final class TagProviderFactory implements u2.b_2<TagProvider> {
    private final ChatFiltersModule module;

    public TagProviderFactory(ChatFiltersModule chatFiltersModule) {
        this.module = chatFiltersModule;
    }

    public static TagProviderFactory create(ChatFiltersModule chatFiltersModule) {
        return new TagProviderFactory(chatFiltersModule);
    }

    public static TagProvider proxyTagProvider(ChatFiltersModule chatFiltersModule) {
        return u2.d_2.e(chatFiltersModule.provideTagProvider());
    }

    @Override
    public TagProvider get() {
        return proxyTagProvider(this.module);
    }
}
