package com.zopim.ui.pastchat;

import chat.pastchat.PastChatViewModel;

/**
 * Field injector for PastChatFragment.
 */
public final class PastChatFragmentInjector implements dagger.MembersInjector<PastChatFragment> {
    /**
     * Sets the view model field directly, so the fragment's field must stay visible to this
     * package.
     */
    public static void injectChatService(PastChatFragment instance, PastChatViewModel chatService) {
        instance.viewModel = chatService;
    }
}
