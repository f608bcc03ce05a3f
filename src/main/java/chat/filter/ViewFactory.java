/*
 * Dagger factory that returns the module's fragment as the ChatFiltersView on each get.
 */
package chat.filter;

public final class ViewFactory implements dagger.internal.Factory<ChatFiltersView> {
    private final ChatFiltersModule module;

    public ViewFactory(ChatFiltersModule chatFiltersModule) {
        this.module = chatFiltersModule;
    }

    public static ViewFactory create(ChatFiltersModule chatFiltersModule) {
        return new ViewFactory(chatFiltersModule);
    }

    public static ChatFiltersView proxyView(ChatFiltersModule chatFiltersModule) {
        // The module always returns the same fragment, so repeated calls yield one view; null
        // would throw here.
        return dagger.internal.Preconditions.checkNotNullFromProvides(chatFiltersModule.provideView());
    }

    @Override
    public ChatFiltersView get() {
        return proxyView(this.module);
    }
}
