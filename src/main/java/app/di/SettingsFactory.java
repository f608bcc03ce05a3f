package app.di;

import app.preferences.SoundSettings;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a SoundSettings from the preferences module; each call builds a new object there.
 */
public final class SettingsFactory implements Provider<SoundSettings> {
  private final PreferencesModule module;

  public SettingsFactory(PreferencesModule module) {
    this.module = module;
  }

  public static SettingsFactory create(PreferencesModule module) {
    return new SettingsFactory(module);
  }

  public static SoundSettings provideSettings(PreferencesModule instance) {
    // Fails fast if the module returns null.
    return Preconditions.checkNotNull(instance.createSoundSettings());
  }

  @Override
  public SoundSettings get() {
    return provideSettings(module);
  }
}
