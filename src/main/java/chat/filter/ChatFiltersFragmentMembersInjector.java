package chat.filter;

import app.support.Analytics;
import com.zopim.ui.history.filter.tag.ChatFiltersFragment;

/**
 * Assigns the fragment's fields directly from another package, so presenter and analytics must be
 * public fields.
 */
public final class ChatFiltersFragmentMembersInjector {
    public static void injectAnalytics(ChatFiltersFragment chatFiltersFragment, Analytics analytics) {
        chatFiltersFragment.analytics = analytics;
    }

    public static void injectPresenter(ChatFiltersFragment chatFiltersFragment, ChatFiltersPresenter chatFiltersPresenter) {
        chatFiltersFragment.presenter = chatFiltersPresenter;
    }
}
