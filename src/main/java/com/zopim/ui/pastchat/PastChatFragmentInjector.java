/*
 * Sets the view model field of a PastChatFragment from a provider. create wraps the provider, and
 * each injectMembers call asks it for a view model and hands that to injectViewModel, which writes
 * the field directly.
 */
package com.zopim.ui.pastchat;

import chat.pastchat.PastChatViewModel;

public final class PastChatFragmentInjector implements dagger.MembersInjector<PastChatFragment> {
    private final javax.inject.Provider<PastChatViewModel> viewModelProvider;

    public PastChatFragmentInjector(javax.inject.Provider<PastChatViewModel> viewModelProvider) {
        this.viewModelProvider = viewModelProvider;
    }

    public static dagger.MembersInjector<PastChatFragment> create(javax.inject.Provider<PastChatViewModel> viewModelProvider) {
        return new PastChatFragmentInjector(viewModelProvider);
    }

    @Override
    public void injectMembers(PastChatFragment instance) {
        // Calls get on every injection, so whether fragments share a view model depends on the
        // provider.
        injectViewModel(instance, viewModelProvider.get());
    }

    public static void injectViewModel(PastChatFragment instance, PastChatViewModel viewModel) {
        instance.viewModel = viewModel;
    }
}
