package chat.pastchat;

import org.jetbrains.annotations.NotNull;

import u2.b_2;

/**
 * Each get asks the provider again, returning the activity-scoped view model.
 */
public final class PastChatViewModelFactory implements b_2<PastChatViewModel> {

    private final PastChatViewModelProvider provider;

    public PastChatViewModelFactory(@NotNull PastChatViewModelProvider provider) {
        this.provider = provider;
    }

    public static PastChatViewModelFactory create(@NotNull PastChatViewModelProvider provider) {
        return new PastChatViewModelFactory(provider);
    }

    /**
     * The result is passed through u2.d_2.e before being returned.
     */
    public static PastChatViewModel provideViewModel(@NotNull PastChatViewModelProvider provider) {
        return u2.d_2.e(provider.getViewModel());
    }

    @Override public PastChatViewModel get() {
        return provideViewModel(provider);
    }
}
