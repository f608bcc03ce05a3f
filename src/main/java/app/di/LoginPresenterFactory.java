/*
 * Static helper that builds a LoginPresenter from AppModule, passing in the LoginDialogs and
 * Analytics the caller already holds; nothing is stored.
 */
package app.di;

import app.support.Analytics;
import dialogs.LoginDialogs;
import com.zopim.ui.login.LoginPresenter;
import dagger.internal.Preconditions;

public final class LoginPresenterFactory {

  /**
   * Passes the error reporter and analytics through; a null presenter fails here.
   */
  public static LoginPresenter provideLoginPresenter(AppModule instance, LoginDialogs loginDialogs,
      Analytics analytics) {
    return Preconditions.checkNotNull(instance.provideLoginPresenter(loginDialogs, analytics));
  }
}
