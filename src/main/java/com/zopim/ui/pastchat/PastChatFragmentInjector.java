package com.zopim.ui.pastchat;

import chat.pastchat.PastChatViewModel;

/**
 * Field injector for PastChatFragment.
 */
public final class PastChatFragmentInjector implements dagger.MembersInjector<PastChatFragment> {
    private final javax.inject.Provider<PastChatViewModel> chatServiceProvider;

    public PastChatFragmentInjector(javax.inject.Provider<PastChatViewModel> chatServiceProvider) {
        this.chatServiceProvider = chatServiceProvider;
    }

    public static dagger.MembersInjector<PastChatFragment> create(javax.inject.Provider<PastChatViewModel> chatServiceProvider) {
        return new PastChatFragmentInjector(chatServiceProvider);
    }

    @Override
    public void injectMembers(PastChatFragment instance) {
        injectChatService(instance, chatServiceProvider.get());
    }

    /**
     * Sets the view model field directly, so the fragment's field must stay visible to this
     * package.
     */
    public static void injectChatService(PastChatFragment instance, PastChatViewModel chatService) {
        instance.viewModel = chatService;
    }
}
