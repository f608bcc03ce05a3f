/*
 * Immutable value passed from event producers to the notifier. type selects the channel and
 * notification id, and the other fields fill the text and the target of a tap. The five-argument
 * constructor leaves key null. toString prints restricted under the label multiAgent and leaves
 * out the message.
 */
package chat.notify;

/**
 * One event that may become a notification: produced by ChatEventMonitor, the push handler and the
 * service, consumed by NotificationPresenter through {@link ChannelListener#onChatEvent}.
 */
public class ChatEvent {

    /**
     * Kinds of events; each has its own notification channel and notification id.
     */
    public enum ChatEventType {
        INCOMING_CHAT,
        INCOMING_MESSAGE,
        INCOMING_VISITOR,
        TRIGGER_ACTIVATED,
        OPERATING_HOURS,
        DISCONNECTED,
        ONGOING,
        PUSH_ENABLED
    }

    /**
     * Every field is final and set only in the constructor, so an event can be shared between
     * threads and stored without copying.
     */
    private final ChatEventType type;
    private final String name;
    private final String message;
    private final String chatId;
    private final String key;
    private final boolean restricted;

    /**
     * @param name       display name shown in the title (visitor or agent)
     * @param message    body text
     * @param chatId     chat / channel id (the unread count for incoming chats)
     * @param key        visitor or agent key ("agent:..." opens an agent chat)
     * @param restricted true when a tap should open the main screen instead of the chat
     */
    public ChatEvent(ChatEventType type, String name, String message, String chatId, String key,
                     boolean restricted) {
        this.type = type;
        this.name = name;
        this.message = message;
        this.chatId = chatId;
        this.key = key;
        this.restricted = restricted;
    }

    /**
     * Event without a visitor or agent key (ongoing and disconnection notifications).
     */
    public ChatEvent(ChatEventType type, String name, String message, String chatId, boolean restricted) {
        // Passes a null key, so getKey returns null for these events.
        this(type, name, message, chatId, null, restricted);
    }

    public ChatEventType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getChatId() {
        return chatId;
    }

    public String getKey() {
        return key;
    }

    public boolean isRestricted() {
        return restricted;
    }

    @Override
    public String toString() {
        // The message body is not printed, so logs show only the type, names and ids.
        return "ChatEvent{type=" + type + ", name=" + name + ", chatId=" + chatId + ", key=" + key
                + ", multiAgent=" + restricted + "}";
    }
}
