/*
 * Provider for UserIdentity. get() draws an AccountStorage from accountStorageProvider, and the
 * static provideUserIdentity passes it to PreferencesModule.createUserIdentity, rejecting a null
 * result. The identity is built on whatever AccountStorage the provider yields for that call.
 */
package app.di;

import app.preferences.AccountStorage;
import app.preferences.UserIdentity;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a UserIdentity from the preferences module, pulling an AccountStorage from its provider
 * each time get() runs.
 */
public final class UserIdentityFactory implements Provider<UserIdentity> {
  private final PreferencesModule module;

  private final Provider<AccountStorage> accountStorageProvider;

  public UserIdentityFactory(PreferencesModule module, Provider<AccountStorage> accountStorageProvider) {
    this.module = module;
    this.accountStorageProvider = accountStorageProvider;
  }

  public static UserIdentityFactory create(PreferencesModule module,
      Provider<AccountStorage> accountStorageProvider) {
    return new UserIdentityFactory(module, accountStorageProvider);
  }

  /**
   * Usable without a factory when the caller already holds an AccountStorage; get() uses the same
   * path.
   */
  public static UserIdentity provideUserIdentity(PreferencesModule instance, AccountStorage accountStorage) {
    // Rejects a null result from the module at creation time.
    return Preconditions.checkNotNull(instance.createUserIdentity(accountStorage));
  }

  @Override
  public UserIdentity get() {
    return provideUserIdentity(module, accountStorageProvider.get());
  }
}
