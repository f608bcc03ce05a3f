package chat.notify;

import com.zendesk.attachment.AttachmentException;

import chat.notify.ChatEvent.ChatEventType;

/**
 * Callback interface for channel
 */
public interface ChannelListener {

    /**
     * Called when channel is regenerated
     */
    void onChannelChanged(ChatEventType chatEventType, String newChannelId);

    /**
     * Called when notification settings change.
     */
    void onSettingsChanged();

    void onAttachmentError(AttachmentException ex);

    void setUploadNotificationsSuppressed(boolean suppressed);

    void clearMessageNotification(String chatChannel);

    void onUploadProgress(String localId, int progress);

    void onActiveChatChanged(String chatChannel);

    /**
     * Cancels the notification of an event type.
     */
    void clearNotification(ChatEventType chatEventType);

    void onUploadCompleted(String localId);

    void onUploadsCancelled();

    /**
     * Turns a chat event into its notification.
     */
    void onChatEvent(ChatEvent event);
}
