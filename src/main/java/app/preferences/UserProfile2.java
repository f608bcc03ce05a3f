package app.preferences;

import chat.notify.ChatEvent;

public interface UserProfile2 extends SessionSettings.SettingListener {

    String getName();

    String getPhone();

    String getDepartment();

    void setName(String name);

    String getNote();

    void setPhone(String phone);

    String getTags();

    void setDepartment(String department);

    void setNote(String note);

    String getCountry();

    String getCity();

    void setTags(String tags);

    String getEmail();

    String getAvatarUrl();

    String getLocale();

    void setLocale(String locale);

    String getTimezone();

    void setTimezone(String timezone);

    String getReferrer();

    void setAvailabilityStatus(ChatEvent.ChatEventType chatEventType, String currentState);

    String getDisplayName();

    String getSubject();

    // Channel ids and sounds under the names the notification and settings code use.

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
