package chat.filter;

/**
 * Returns the module's view, the fragment, on every get call.
 */
public final class ViewFactory implements u2.b_2<ChatFiltersView> {
    private final ChatFiltersModule module;

    public ViewFactory(ChatFiltersModule chatFiltersModule) {
        this.module = chatFiltersModule;
    }

    public static ViewFactory create(ChatFiltersModule chatFiltersModule) {
        return new ViewFactory(chatFiltersModule);
    }

    public static ChatFiltersView proxyView(ChatFiltersModule chatFiltersModule) {
        return u2.d_2.e(chatFiltersModule.provideView());
    }

    @Override
    public ChatFiltersView get() {
        return proxyView(this.module);
    }
}
