/*
 * Sets the package-private dependency fields of SessionSettings directly, one static method per
 * field, for the factory to call after construction.
 */
package app.preferences;


public final class SessionSettingsInjector {
  public static void injectIdentity(SessionSettings instance, UserIdentity identity) {
    instance.identity = identity;
  }

  public static void injectNotificationSettings(SessionSettings instance,
      NotificationSettings notificationSettings) {
    instance.notificationSettings = notificationSettings;
  }

  public static void injectProfile(SessionSettings instance, SoundSettings profile) {
    instance.profile = profile;
  }
}
