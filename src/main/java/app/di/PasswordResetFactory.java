/*
 * Static helper that gets a PasswordReset from AppModule2, handing it the RequestFactory the
 * caller supplies.
 */
package app.di;

import app.http.RequestFactory;
import chat.PasswordReset;
import dagger.internal.Preconditions;

public final class PasswordResetFactory {

  /**
   * Fails fast on a null PasswordReset.
   */
  public static PasswordReset providePasswordReset(AppModule2 instance, RequestFactory requestFactory) {
    return Preconditions.checkNotNull(instance.providePasswordReset(requestFactory));
  }
}
