/*
 * Looks up the past-chat view model scoped to the fragment's host activity, so fragments in that
 * activity share one instance; requireActivity throws if the fragment has no activity.
 */
package chat.pastchat;

import androidx.lifecycle.ViewModelProviders;

import com.zopim.ui.pastchat.PastChatFragment;

import org.jetbrains.annotations.NotNull;

public final class PastChatViewModelProvider {

    private final PastChatFragment fragment;

    public PastChatViewModelProvider(@NotNull PastChatFragment fragment) {
        this.fragment = fragment;
    }

    @NotNull
    public final PastChatViewModel getViewModel() {
        return ViewModelProviders.of(fragment.requireActivity()).get(PastChatViewModel.class);
    }

}
