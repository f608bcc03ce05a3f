package app.chat.pastchat;

/**
 * The callback interface for receiving action state for past chats
 */
public interface PastChatActionListener {
    void onPastChatAction(PastChatActionState pastChatActionState);
}
