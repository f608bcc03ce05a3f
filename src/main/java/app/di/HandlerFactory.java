package app.di;

import app.preferences.AccountStorage;
import app.preferences.UserIdentity;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a UserIdentity from the preferences module, pulling an AccountStorage from its provider
 * each time get() runs.
 */
public final class HandlerFactory implements Provider<UserIdentity> {
  private final PreferencesModule module;

  private final Provider<AccountStorage> storeProvider;

  public HandlerFactory(PreferencesModule module, Provider<AccountStorage> storeProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
  }

  public static HandlerFactory create(PreferencesModule module,
      Provider<AccountStorage> storeProvider) {
    return new HandlerFactory(module, storeProvider);
  }

  public static UserIdentity provideHandler(PreferencesModule instance, AccountStorage store) {
    // Rejects a null result from the module at creation time.
    return Preconditions.checkNotNull(instance.createUserIdentity(store));
  }

  @Override
  public UserIdentity get() {
    return provideHandler(module, storeProvider.get());
  }
}
