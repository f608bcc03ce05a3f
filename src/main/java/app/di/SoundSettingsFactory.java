/*
 * Provider for SoundSettings: get() passes the stored PreferencesModule to the static
 * provideSoundSettings, which calls createSoundSettings and throws NullPointerException on null.
 */
package app.di;

import app.preferences.SoundSettings;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a SoundSettings from the preferences module; each call builds a new object there.
 */
public final class SoundSettingsFactory implements Provider<SoundSettings> {
  private final PreferencesModule module;

  public SoundSettingsFactory(PreferencesModule module) {
    this.module = module;
  }

  public static SoundSettingsFactory create(PreferencesModule module) {
    return new SoundSettingsFactory(module);
  }

  public static SoundSettings provideSoundSettings(PreferencesModule instance) {
    // Fails fast if the module returns null.
    return Preconditions.checkNotNull(instance.createSoundSettings());
  }

  @Override
  public SoundSettings get() {
    // Whether callers share one SoundSettings depends on the module or on any scoping around this
    // provider, not on this class.
    return provideSoundSettings(module);
  }
}
