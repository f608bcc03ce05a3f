package app.di;

import app.support.Analytics;
import dialogs.ErrorReporter2;
import com.zopim.ui.login.LoginPresenter;
import dagger.internal.Preconditions;

public final class LoginPresenterFactory {

  /**
   * Passes the error reporter and analytics through; a null presenter fails here.
   */
  public static LoginPresenter provideLoginPresenter(AppModule instance, ErrorReporter2 errorReporter,
      Analytics analytics) {
    return Preconditions.checkNotNull(instance.provideLoginPresenter(errorReporter, analytics));
  }
}
