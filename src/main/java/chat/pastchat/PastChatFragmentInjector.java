/*
 * Declares the injection entry point that fills a past-chat fragment's dependencies.
 */
package chat.pastchat;

import com.zopim.ui.pastchat.PastChatFragment;

public interface PastChatFragmentInjector {

    void inject(PastChatFragment pastChatFragment);

}
