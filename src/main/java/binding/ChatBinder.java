/*
 * Callback through which a presenter hands the chat it is showing to whatever code publishes it.
 */
package binding;

import com.zopim.model.dto.Chat;

/**
 * Receives the chat a presenter is showing, every time it is attached or updated, so the screen
 * can publish it (for example to the activity's ChatViewModel). May be called off the main thread.
 */
public interface ChatBinder {

    void bind(Chat chat);
}
