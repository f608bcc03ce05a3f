/*
 * Declares per-event notification sounds and their channel ids. Each event kind has a channel id
 * setter and getter and a sound getter, while sounds are all set through one method keyed by
 * ChatEvent.ChatEventType. The interface also extends SessionSettings.SettingListener, so
 * implementations receive that listener's callbacks. SoundSettingsFactory obtains instances from
 * PreferencesModule.createSoundSettings.
 */
package app.preferences;

import chat.notify.ChatEvent;

public interface SoundSettings extends SessionSettings.SettingListener {

    void setOngoingChannelId(String channelId);

    void setDisconnectedChannelId(String channelId);

    void setChatChannelId(String channelId);

    void setTriggerChannelId(String channelId);

    void setVisitorChannelId(String channelId);

    void setMessageChannelId(String channelId);

    void setOperatingHoursChannelId(String channelId);

    void setSound(ChatEvent.ChatEventType chatEventType, String sound);

    String getVisitorChannelId();

    String getChatChannelId();

    String getMessageChannelId();

    String getTriggerChannelId();

    String getDisconnectedChannelId();

    String getOngoingChannelId();

    String getOperatingHoursChannelId();

    String getDisconnectedSound();

    String getOperatingHoursSound();

    String getOngoingSound();

    String getIncomingVisitorSound();

    String getIncomingChatSound();

    String getIncomingMessageSound();

    String getTriggerActivatedSound();
}
