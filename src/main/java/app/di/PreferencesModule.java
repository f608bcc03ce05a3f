/*
 * Loads the app's default SharedPreferences once in the constructor and builds preference-backed
 * helpers that all use that same instance. The helpers cover user identity, account storage built
 * with a PublicKeyCrypto, notification settings built with Analytics, and sound settings. Each
 * create method makes a new helper per call, but none of them reload preferences, so every helper
 * shares the object read at construction.
 */
package app.di;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import app.preferences.AccountStorage;
import app.preferences.NotificationPreferences;
import app.preferences.NotificationSettings;
import app.preferences.PublicKeyCrypto;
import app.preferences.SharedAccountStorage;
import app.preferences.SoundPreferences;
import app.preferences.UserIdentity;
import app.preferences.UserIdentityImpl;
import app.preferences.SoundSettings;
import app.support.Analytics;

public class PreferencesModule {
  /**
   * Kept for the helpers that need a Context as well as preferences, namely identity and account
   * storage.
   */
  final Application application;
  private final SharedPreferences preferences;

  public PreferencesModule(Application application) {
    this.application = application;
    // Read once here; every helper created afterwards receives this same object.
    preferences = PreferenceManager.getDefaultSharedPreferences(application);
  }

  /**
   * Identity depends on account storage, so an AccountStorage must be built first and passed in.
   */
  UserIdentity createUserIdentity(AccountStorage accountStorage) {
    return new UserIdentityImpl(application, preferences, accountStorage);
  }

  AccountStorage createAccountStorage(PublicKeyCrypto publicKeyCrypto) {
    return new SharedAccountStorage(application, preferences, publicKeyCrypto);
  }

  NotificationSettings createNotificationSettings(Analytics analytics) {
    return new NotificationPreferences(preferences, analytics);
  }

  SharedPreferences getPreferences() {
    return preferences;
  }

  SoundSettings createSoundSettings() {
    return new SoundPreferences(preferences);
  }
}
