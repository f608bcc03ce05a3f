/*
 * Component entry point the chat filters fragment calls to receive its dependencies.
 */
package chat.filter;

import com.zopim.ui.history.filter.tag.ChatFiltersFragment;

public interface ChatFiltersInjector {
    void inject(ChatFiltersFragment chatFiltersFragment);
}
