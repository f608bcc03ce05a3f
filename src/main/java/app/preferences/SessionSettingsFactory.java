package app.preferences;

import android.content.SharedPreferences;

import b3.a_2;
import u2.b_2;

/**
 * Builds a SessionSettings from the preferences, then injects identity, notification settings and
 * profile through SessionSettingsInjector.
 */
public final class SessionSettingsFactory implements b_2<SessionSettings> {
  private final a_2<NotificationSettings> notificationProvider;

  private final a_2<UserProfile2> profileProvider;

  private final a_2<UserIdentity> identityProvider;

  private final a_2<SharedPreferences> preferencesProvider;

  public SessionSettingsFactory(
      a_2<SharedPreferences> preferencesProvider,
      a_2<UserIdentity> identityProvider,
      a_2<NotificationSettings> notificationProvider,
      a_2<UserProfile2> profileProvider) {
    this.preferencesProvider = preferencesProvider;
    this.identityProvider = identityProvider;
    this.notificationProvider = notificationProvider;
    this.profileProvider = profileProvider;
  }

  public static SessionSettingsFactory create(
      a_2<SharedPreferences> preferencesProvider,
      a_2<UserIdentity> identityProvider,
      a_2<NotificationSettings> notificationProvider,
      a_2<UserProfile2> profileProvider) {
    return new SessionSettingsFactory(preferencesProvider, identityProvider, notificationProvider, profileProvider);
  }

  public static SessionSettings newInstance(SharedPreferences preferences) {
    return new SessionSettings(preferences);
  }

  @Override
  public SessionSettings get() {
    // The constructor needs only the preferences; the other three are set afterwards by field
    // injection.
    SessionSettings instance = newInstance(preferencesProvider.get());
    SessionSettingsInjector.injectIdentity(instance, this.identityProvider.get());
    SessionSettingsInjector.injectNotificationSettings(instance, this.notificationProvider.get());
    SessionSettingsInjector.injectProfile(instance, this.profileProvider.get());
    return instance;
  }
}
