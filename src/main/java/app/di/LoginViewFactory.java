package app.di;

import app.support.Analytics2;
import app.login.LoginModel;
import com.zopim.ui.login.LoginPresenter;
import dagger.internal.Preconditions;

public final class LoginViewFactory {

  /**
   * Passes model and analytics through; a null presenter fails here.
   */
  public static LoginPresenter provideLoginView(AppModule instance, LoginModel model,
      Analytics2 client) {
    return Preconditions.checkNotNull(instance.provideLoginPresenter(model, client));
  }
}
