/*
 * Provider of SharedPreferences that returns the instance PreferencesModule loaded at
 * construction, so every get() on one factory yields the same null-checked object.
 */
package app.di;

import android.content.SharedPreferences;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesFactory implements Provider<SharedPreferences> {
  private final PreferencesModule module;

  public PreferencesFactory(PreferencesModule module) {
    this.module = module;
  }

  public static PreferencesFactory create(PreferencesModule module) {
    return new PreferencesFactory(module);
  }

  public static SharedPreferences providePreferences(PreferencesModule instance) {
    return Preconditions.checkNotNull(instance.getPreferences());
  }

  @Override
  public SharedPreferences get() {
    return providePreferences(module);
  }
}
