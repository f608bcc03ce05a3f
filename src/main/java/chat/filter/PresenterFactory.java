/*
 * Dagger factory that builds a ChatFiltersPresenter by resolving the view, tag provider, selection
 * holder and shared holder providers and handing them to the module.
 */
package chat.filter;

import filter.SharedFilterDataHolder;

public final class PresenterFactory implements dagger.internal.Factory<ChatFiltersPresenter> {
    private final ChatFiltersModule module;
    private final javax.inject.Provider<ChatFilterDataHolder> dataHolderProvider;
    private final javax.inject.Provider<TagProvider> tagProviderProvider;
    private final javax.inject.Provider<SharedFilterDataHolder> sharedHolderProvider;
    private final javax.inject.Provider<ChatFiltersView> viewProvider;

    /**
     * Stores the providers without resolving them, so nothing is created until get.
     */
    public PresenterFactory(ChatFiltersModule chatFiltersModule, javax.inject.Provider<ChatFiltersView> viewProvider, javax.inject.Provider<TagProvider> tagProviderProvider, javax.inject.Provider<ChatFilterDataHolder> dataHolderProvider, javax.inject.Provider<SharedFilterDataHolder> sharedHolderProvider) {
        this.module = chatFiltersModule;
        this.viewProvider = viewProvider;
        this.tagProviderProvider = tagProviderProvider;
        this.dataHolderProvider = dataHolderProvider;
        this.sharedHolderProvider = sharedHolderProvider;
    }

    public static PresenterFactory create(ChatFiltersModule chatFiltersModule, javax.inject.Provider<ChatFiltersView> viewProvider, javax.inject.Provider<TagProvider> tagProviderProvider, javax.inject.Provider<ChatFilterDataHolder> dataHolderProvider, javax.inject.Provider<SharedFilterDataHolder> sharedHolderProvider) {
        return new PresenterFactory(chatFiltersModule, viewProvider, tagProviderProvider, dataHolderProvider, sharedHolderProvider);
    }

    public static ChatFiltersPresenter proxyPresenter(ChatFiltersModule chatFiltersModule, ChatFiltersView chatFiltersView, TagProvider tagProvider, ChatFilterDataHolder chatFilterDataHolder, SharedFilterDataHolder sharedTagHolder) {
        // The module re-checks each argument for null, and a null presenter from the module throws
        // here.
        return dagger.internal.Preconditions.checkNotNullFromProvides(chatFiltersModule.provideFiltersPresenter(chatFiltersView, tagProvider, chatFilterDataHolder, sharedTagHolder));
    }

    @Override
    public ChatFiltersPresenter get() {
        // Providers resolve left to right on every get; resolving the shared holder needs the
        // fragment attached to an activity. The component wraps this factory in DoubleCheck, so
        // get normally runs once per component.
        return proxyPresenter(this.module, this.viewProvider.get(), this.tagProviderProvider.get(), this.dataHolderProvider.get(), this.sharedHolderProvider.get());
    }
}
