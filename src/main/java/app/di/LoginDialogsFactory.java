/*
 * Provider for LoginDialogs: get() hands the stored AppModule to the static provideLoginDialogs,
 * which calls the module and throws NullPointerException on a null result.
 */
package app.di;

import dialogs.LoginDialogs;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an LoginDialogs from the module; each get() calls the module again.
 */
public final class LoginDialogsFactory implements Provider<LoginDialogs> {
  private final AppModule component;

  public LoginDialogsFactory(AppModule component) {
    this.component = component;
  }

  public static LoginDialogsFactory create(AppModule component) {
    return new LoginDialogsFactory(component);
  }

  public static LoginDialogs provideLoginDialogs(AppModule component) {
    // Fails fast on a null LoginDialogs.
    return Preconditions.checkNotNull(component.provideLoginDialogs());
  }

  @Override
  public LoginDialogs get() {
    // Goes through the same static path as direct callers, so both get the null check.
    return provideLoginDialogs(component);
  }
}
