package app.di;

import app.preferences.UserProfile2;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a UserProfile2 from the preferences module; each call builds a new object there.
 */
public final class SettingsFactory implements Provider<UserProfile2> {
  private final PreferencesModule module;

  public SettingsFactory(PreferencesModule module) {
    this.module = module;
  }

  public static SettingsFactory create(PreferencesModule module) {
    return new SettingsFactory(module);
  }

  public static UserProfile2 provideSettings(PreferencesModule instance) {
    // Fails fast if the module returns null.
    return Preconditions.checkNotNull(instance.createSettings());
  }

  @Override
  public UserProfile2 get() {
    return provideSettings(module);
  }
}
