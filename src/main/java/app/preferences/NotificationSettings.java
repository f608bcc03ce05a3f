/*
 * Declares the notification toggles an implementation exposes, plus two writers. It extends
 * SettingListener, so an implementation can be registered with SessionSettings and react when a
 * stored preference key changes.
 */
package app.preferences;

public interface NotificationSettings extends SessionSettings.SettingListener {
    void setPushNotifications(boolean enabled);

    boolean isAllowScreenshots();

    boolean isAutoTranslate();

    boolean isIncomingVisitorNotificationsEnabled();

    boolean isOperatingHoursNotificationsEnabled();

    boolean isPushNotificationsEnabled();

    boolean isServiceNotificationIconShown();

    void setNotificationFlag(String key, boolean value);

    boolean isAutoStart();

    boolean isTriggerNotificationsEnabled();

    boolean isChatRequestNotificationsEnabled();

    boolean isLedEnabled();

    boolean isVibrateEnabled();
}
