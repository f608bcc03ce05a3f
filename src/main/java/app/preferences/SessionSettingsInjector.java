package app.preferences;

import t2.a_2;

/**
 * Sets the package-private fields of SessionSettings; the instance passed in must not be null.
 */
public final class SessionSettingsInjector implements a_2<SessionSettings> {
  public static void injectIdentity(SessionSettings instance, UserIdentity identity) {
    instance.identity = identity;
  }

  public static void injectNotificationSettings(SessionSettings instance,
      NotificationSettings notificationSettings) {
    instance.notificationSettings = notificationSettings;
  }

  public static void injectProfile(SessionSettings instance, UserProfile2 profile) {
    instance.profile = profile;
  }
}
