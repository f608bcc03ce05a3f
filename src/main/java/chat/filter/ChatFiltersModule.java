/*
 * Dagger module supplying the chat filter screen's pieces: the fragment itself as the view, a new
 * tag provider, a fragment-scoped selection holder and an activity-scoped shared holder, from
 * which the presenter is then built.
 */
package chat.filter;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zopim.ui.history.filter.tag.ChatFiltersFragment;

import filter.SharedFilterDataHolder;

public final class ChatFiltersModule {
    private final ChatFiltersFragment fragment;

    public ChatFiltersModule(ChatFiltersFragment chatFiltersFragment) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFiltersFragment, "fragment");
        this.fragment = chatFiltersFragment;
    }

    public final ChatFilterDataHolder provideDataHolder() {
        // ViewModelProviders keeps one holder per fragment, so the selection survives
        // configuration changes of that fragment.
        return ViewModelProviders.of(this.fragment).get(ChatFilterDataHolder.class);
    }

    public final TagProvider provideTagProvider() {
        return new TagProviderImpl();
    }

    public final SharedFilterDataHolder provideSharedHolder() {
        // Scoped to the activity, so every fragment of the same activity gets the same shared
        // holder; throws if the fragment is not attached and has no activity yet.
        FragmentActivity activity = this.fragment.getActivity();
        kotlin.jvm.internal.Intrinsics.checkNotNull(activity);
        return ViewModelProviders.of(activity).get(SharedFilterDataHolder.class);
    }

    public final ChatFiltersPresenter provideFiltersPresenter(ChatFiltersView chatFiltersView, TagProvider tagProvider, ChatFilterDataHolder chatFilterDataHolder, SharedFilterDataHolder sharedTagHolder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFiltersView, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagProvider, "provider");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFilterDataHolder, "dataHolder");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sharedTagHolder, "sharedHolder");
        return new ChatFiltersPresenter(chatFiltersView, tagProvider, chatFilterDataHolder, sharedTagHolder);
    }

    public final ChatFiltersView provideView() {
        return this.fragment;
    }
}
