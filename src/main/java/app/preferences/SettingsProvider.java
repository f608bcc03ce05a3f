/*
 * Gives access to the sound and notification settings objects.
 */
package app.preferences;

public interface SettingsProvider {

    SoundSettings getProfile();

    NotificationSettings getNotificationSettings();
}
