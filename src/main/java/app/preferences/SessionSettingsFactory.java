/*
 * Dagger factory that builds SessionSettings in two steps: construct it from SharedPreferences,
 * then fill its identity, notification and sound fields through SessionSettingsInjector. Each get
 * call asks every provider again and returns a new SessionSettings. Listeners are not registered
 * here; the caller must call registerListeners afterwards.
 */
package app.preferences;

import android.content.SharedPreferences;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class SessionSettingsFactory implements Factory<SessionSettings> {
  private final Provider<NotificationSettings> notificationProvider;

  private final Provider<SoundSettings> profileProvider;

  private final Provider<UserIdentity> identityProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public SessionSettingsFactory(
      Provider<SharedPreferences> preferencesProvider,
      Provider<UserIdentity> identityProvider,
      Provider<NotificationSettings> notificationProvider,
      Provider<SoundSettings> profileProvider) {
    this.preferencesProvider = preferencesProvider;
    this.identityProvider = identityProvider;
    this.notificationProvider = notificationProvider;
    this.profileProvider = profileProvider;
  }

  public static SessionSettingsFactory create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<UserIdentity> identityProvider,
      Provider<NotificationSettings> notificationProvider,
      Provider<SoundSettings> profileProvider) {
    return new SessionSettingsFactory(preferencesProvider, identityProvider, notificationProvider, profileProvider);
  }

  /**
   * Returns an instance whose injected fields are still null; callers using this directly must
   * inject them.
   */
  public static SessionSettings newInstance(SharedPreferences preferences) {
    return new SessionSettings(preferences);
  }

  @Override
  public SessionSettings get() {
    // Fields are injected after the constructor, so the constructor cannot use identity,
    // notificationSettings or profile; all three are set before get returns.
    SessionSettings instance = newInstance(preferencesProvider.get());
    SessionSettingsInjector.injectIdentity(instance, this.identityProvider.get());
    SessionSettingsInjector.injectNotificationSettings(instance, this.notificationProvider.get());
    SessionSettingsInjector.injectProfile(instance, this.profileProvider.get());
    return instance;
  }
}
