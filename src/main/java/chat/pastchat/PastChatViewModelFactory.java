/*
 * Dagger factory that resolves the past-chat view model through a PastChatViewModelProvider on
 * each get; the static methods work without a factory instance.
 */
package chat.pastchat;

import org.jetbrains.annotations.NotNull;

import dagger.internal.Factory;

public final class PastChatViewModelFactory implements Factory<PastChatViewModel> {

    private final PastChatViewModelProvider provider;

    public PastChatViewModelFactory(@NotNull PastChatViewModelProvider provider) {
        this.provider = provider;
    }

    public static PastChatViewModelFactory create(@NotNull PastChatViewModelProvider provider) {
        return new PastChatViewModelFactory(provider);
    }

    /**
     * The result is passed through dagger.internal.Preconditions.checkNotNullFromProvides before being returned.
     */
    public static PastChatViewModel provideViewModel(@NotNull PastChatViewModelProvider provider) {
        // checkNotNullFromProvides throws if the provider returns null, so this method never
        // returns null.
        return dagger.internal.Preconditions.checkNotNullFromProvides(provider.getViewModel());
    }

    @Override public PastChatViewModel get() {
        return provideViewModel(provider);
    }
}
