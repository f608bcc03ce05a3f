package chat.filter;

import shared.SharedTagHolder;

/**
 * Builds a presenter, calling get on all four providers each time in the order view, tag provider,
 * data holder, shared holder.
 */
public final class PresenterFactory implements u2.b_2<ChatFiltersPresenter> {
    private final ChatFiltersModule module;
    private final b3.a_2<ChatFilterDataHolder> dataHolder;
    private final b3.a_2<TagProvider> tagProvider;
    private final b3.a_2<SharedTagHolder> sharedHolder;
    private final b3.a_2<ChatFiltersView> viewProvider;

    /**
     * Providers are passed positionally as view, tag provider, data holder, shared holder,
     * matching provideFiltersPresenter. The order of the field assignments does not matter.
     */
    public PresenterFactory(ChatFiltersModule chatFiltersModule, b3.a_2<ChatFiltersView> providerRef, b3.a_2<TagProvider> providerRef2, b3.a_2<ChatFilterDataHolder> providerRef3, b3.a_2<SharedTagHolder> providerRef4) {
        this.module = chatFiltersModule;
        this.viewProvider = providerRef;
        this.tagProvider = providerRef2;
        this.dataHolder = providerRef3;
        this.sharedHolder = providerRef4;
    }

    public static PresenterFactory create(ChatFiltersModule chatFiltersModule, b3.a_2<ChatFiltersView> providerRef, b3.a_2<TagProvider> providerRef2, b3.a_2<ChatFilterDataHolder> providerRef3, b3.a_2<SharedTagHolder> providerRef4) {
        return new PresenterFactory(chatFiltersModule, providerRef, providerRef2, providerRef3, providerRef4);
    }

    public static ChatFiltersPresenter proxyPresenter(ChatFiltersModule chatFiltersModule, ChatFiltersView chatFiltersView, TagProvider tagProvider, ChatFilterDataHolder chatFilterDataHolder, SharedTagHolder sharedTagHolder) {
        return u2.d_2.e(chatFiltersModule.provideFiltersPresenter(chatFiltersView, tagProvider, chatFilterDataHolder, sharedTagHolder));
    }

    @Override
    public ChatFiltersPresenter get() {
        return proxyPresenter(this.module, this.viewProvider.get(), this.tagProvider.get(), this.dataHolder.get(), this.sharedHolder.get());
    }
}
