package app.di;

import app.http.RequestFactory;
import chat.PasswordReset;
import dagger.internal.Preconditions;

public final class PasswordResetFactory {

  /**
   * Fails fast on a null PasswordReset.
   */
  public static PasswordReset providePasswordReset(AppModule2 instance, RequestFactory store) {
    return Preconditions.checkNotNull(instance.providePasswordReset(store));
  }
}
