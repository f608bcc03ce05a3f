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

    void onBadgeChanged(boolean enable);

    void onChannelDeleted(String channelId);

    void onChannelImportanceChanged(String channelId, int importance);

    void onChannelNameChanged(String channelId);

    /**
     * Called when the channel for an event type is removed.
     */
    void onChannelRemoved(ChatEventType chatEventType);

    void onChannelLabelChanged(String channelId);

    void onRefresh();

    /**
     * Called when the event types change.
     */
    void onTypesChanged(ChatEvent event);
}
