/*
 * Presenter for the chat tag filter: it fetches tags through the TagProvider, keeps the picked
 * tags in both the fragment-scoped holder and the activity-scoped shared holder, and turns each
 * change into a ChatFilterStateModel passed straight to the view's render. Call onAgentSession
 * first so the provider has a session before any fetch, and restoreSelection to replay a selection
 * kept in the shared holder.
 */
package chat.filter;

import app.chat.session.AgentSession;

import java.util.Set;

import filter.SharedFilterDataHolder;

public final class ChatFiltersPresenter {
    private ChatFiltersView view;
    private final SharedFilterDataHolder sharedHolder;
    private final TagProvider tagProvider;
    private final ChatFilterDataHolder dataHolder;

    public ChatFiltersPresenter(ChatFiltersView chatFiltersView, TagProvider tagProvider, ChatFilterDataHolder chatFilterDataHolder, SharedFilterDataHolder sharedTagHolder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFiltersView, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagProvider, "tagProvider");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatFilterDataHolder, "dataHolder");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sharedTagHolder, "sharedHolder");
        this.view = chatFiltersView;
        this.tagProvider = tagProvider;
        this.dataHolder = chatFilterDataHolder;
        this.sharedHolder = sharedTagHolder;
    }

    public final void onAgentSession(AgentSession agentSession) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(agentSession, "agentSession");
        this.tagProvider.setAgentSession(agentSession);
        requestTags();
    }

    public final void restoreSelection() {
        // An empty shared selection renders nothing, leaving the view in its initial state.
        if (!this.sharedHolder.getSelectedTags().isEmpty()) {
            updateSelectedTags(this.sharedHolder.getSelectedTags());
        }
    }

    public final void onPickerRequested() {
        Set<String> tags = this.tagProvider.getCachedTags();
        // Cached tags open the picker at once; otherwise the picker opens from the fetch callback,
        // even if the fetched set is empty.
        if (!tags.isEmpty()) {
            showTagPicker(tags);
        } else {
            this.tagProvider.fetchTags(fetched -> onTagsFetched(this, fetched));
        }
    }

    private final void requestTags() {
        // Mask 1 leaves the first argument to TagProvider's default, so this fetch passes no
        // presenter callback and nothing is rendered from it here.
        TagProvider.DefaultImpls.fetchTagsDefault(this.tagProvider, null, 1, null);
    }

    private final void clearTags() {
        this.dataHolder.getTagsSelected().clear();
        this.sharedHolder.setSelectedTags(this.dataHolder.getTagsSelected());
        postState(new ChatFilterStateModel(ChatFilterAction.TAGS_CLEARED, EmptyScreenModel.instance));
    }

    private final void showTagPicker(Set<String> allTags) {
        postState(new ChatFilterStateModel(ChatFilterAction.POPUP_TAG_PICKER, new ChatFilterPopupScreenModel(allTags, this.dataHolder.getTagsSelected())));
    }

    private static final void onTagsFetched(ChatFiltersPresenter presenter, Set tags) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tags, "it");
        presenter.showTagPicker(tags);
    }

    private final void postState(ChatFilterStateModel chatFilterStateModel) {
        this.view.render(chatFilterStateModel);
    }

    public final void updateSelectedTags(Set<String> tagsSelected) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tagsSelected, "tagsSelected");
        this.sharedHolder.setSelectedTags(tagsSelected);
        if (tagsSelected.isEmpty()) {
            clearTags();
            return;
        }
        // Copies into the holder's own set in place; the argument must not be that same set, or
        // clear() would empty it before addAll.
        this.dataHolder.getTagsSelected().clear();
        this.dataHolder.getTagsSelected().addAll(tagsSelected);
        // Limit -1 means no truncation, so {vip, billing} renders as "vip, billing" in the set's
        // iteration order.
        postState(new ChatFilterStateModel(ChatFilterAction.TAGS_PICKED, new TagsPickedScreenModel(kotlin.collections.CollectionsKt.joinToString(tagsSelected, ", ", "", "", -1, "...", null))));
    }
}
