/*
 * Wraps PreferencesModule as a Provider of AccountStorage. The static provideAccountStorage holds
 * the logic, so generated code can call it directly or through get(), and both paths apply the
 * same null check.
 */
package app.di;

import app.preferences.AccountStorage;
import app.preferences.PublicKeyCrypto;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds an AccountStorage from the preferences module, fetching the PublicKeyCrypto from its
 * provider on every get().
 */
public final class AccountStorageFactory implements Provider<AccountStorage> {
  private final PreferencesModule module;

  private final Provider<PublicKeyCrypto> publicKeyCryptoProvider;

  public AccountStorageFactory(PreferencesModule module, Provider<PublicKeyCrypto> publicKeyCryptoProvider) {
    this.module = module;
    this.publicKeyCryptoProvider = publicKeyCryptoProvider;
  }

  /**
   * Same as the constructor; no scoping is added, so every get() reaches the module again unless
   * the caller caches the result.
   */
  public static AccountStorageFactory create(PreferencesModule module,
      Provider<PublicKeyCrypto> publicKeyCryptoProvider) {
    return new AccountStorageFactory(module, publicKeyCryptoProvider);
  }

  public static AccountStorage provideAccountStorage(PreferencesModule instance,
      PublicKeyCrypto publicKeyCrypto) {
    // Fails fast on a null store instead of returning it.
    return Preconditions.checkNotNull(instance.createAccountStorage(publicKeyCrypto));
  }

  @Override
  public AccountStorage get() {
    // The crypto dependency is resolved before the module is asked for the store.
    return provideAccountStorage(module, publicKeyCryptoProvider.get());
  }
}
