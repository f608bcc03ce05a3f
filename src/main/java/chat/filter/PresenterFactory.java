package chat.filter;

import filter.SharedFilterDataHolder;

/**
 * Builds a presenter, calling get on all four providers each time in the order view, tag provider,
 * data holder, shared holder.
 */
public final class PresenterFactory implements dagger.internal.Factory<ChatFiltersPresenter> {
    private final ChatFiltersModule module;
    private final javax.inject.Provider<ChatFilterDataHolder> dataHolder;
    private final javax.inject.Provider<TagProvider> tagProvider;
    private final javax.inject.Provider<SharedFilterDataHolder> sharedHolder;
    private final javax.inject.Provider<ChatFiltersView> viewProvider;

    /**
     * Providers are passed positionally as view, tag provider, data holder, shared holder,
     * matching provideFiltersPresenter. The order of the field assignments does not matter.
     */
    public PresenterFactory(ChatFiltersModule chatFiltersModule, javax.inject.Provider<ChatFiltersView> providerRef, javax.inject.Provider<TagProvider> providerRef2, javax.inject.Provider<ChatFilterDataHolder> providerRef3, javax.inject.Provider<SharedFilterDataHolder> providerRef4) {
        this.module = chatFiltersModule;
        this.viewProvider = providerRef;
        this.tagProvider = providerRef2;
        this.dataHolder = providerRef3;
        this.sharedHolder = providerRef4;
    }

    public static PresenterFactory create(ChatFiltersModule chatFiltersModule, javax.inject.Provider<ChatFiltersView> providerRef, javax.inject.Provider<TagProvider> providerRef2, javax.inject.Provider<ChatFilterDataHolder> providerRef3, javax.inject.Provider<SharedFilterDataHolder> providerRef4) {
        return new PresenterFactory(chatFiltersModule, providerRef, providerRef2, providerRef3, providerRef4);
    }

    public static ChatFiltersPresenter proxyPresenter(ChatFiltersModule chatFiltersModule, ChatFiltersView chatFiltersView, TagProvider tagProvider, ChatFilterDataHolder chatFilterDataHolder, SharedFilterDataHolder sharedTagHolder) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(chatFiltersModule.provideFiltersPresenter(chatFiltersView, tagProvider, chatFilterDataHolder, sharedTagHolder));
    }

    @Override
    public ChatFiltersPresenter get() {
        return proxyPresenter(this.module, this.viewProvider.get(), this.tagProvider.get(), this.dataHolder.get(), this.sharedHolder.get());
    }
}
