package chat.filter;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.v0_2;

import com.zopim.ui.history.filter.tag.ChatFiltersFragment;

import shared.SharedTagHolder;

/**
 * Provides the filter screen's objects from one fragment. The fragment itself serves as the view.
 */
public final class ChatFiltersModule {
    private final ChatFiltersFragment fragment;

    public ChatFiltersModule(ChatFiltersFragment chatFiltersFragment) {
        n3.l_2.f(chatFiltersFragment, "fragment");
        this.fragment = chatFiltersFragment;
    }

    public final ChatFilterDataHolder provideDataHolder() {
        return v0_2.a(this.fragment).a(ChatFilterDataHolder.class);
    }

    public final TagProvider provideTagProvider() {
        // Each call builds a new TagProviderImpl.
        return new TagProviderImpl();
    }

    public final SharedTagHolder provideSharedHolder() {
        // getActivity is null while the fragment is detached, so this must only be called while it
        // is attached.
        FragmentActivity activity = this.fragment.getActivity();
        n3.l_2.c(activity);
        return v0_2.b(activity).a(SharedTagHolder.class);
    }

    public final ChatFiltersPresenter provideFiltersPresenter(ChatFiltersView chatFiltersView, TagProvider tagProvider, ChatFilterDataHolder chatFilterDataHolder, SharedTagHolder sharedTagHolder) {
        n3.l_2.f(chatFiltersView, "view");
        n3.l_2.f(tagProvider, "provider");
        n3.l_2.f(chatFilterDataHolder, "dataHolder");
        n3.l_2.f(sharedTagHolder, "sharedHolder");
        return new ChatFiltersPresenter(chatFiltersView, tagProvider, chatFilterDataHolder, sharedTagHolder);
    }

    public final ChatFiltersView provideView() {
        return this.fragment;
    }
}
