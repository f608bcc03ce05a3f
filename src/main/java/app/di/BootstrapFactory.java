package app.di;

import app.login.LoginModel;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a LoginModel from the module; each get() calls the module again.
 */
public final class BootstrapFactory implements Provider<LoginModel> {
  private final AppModule component;

  public BootstrapFactory(AppModule component) {
    this.component = component;
  }

  public static BootstrapFactory create(AppModule component) {
    return new BootstrapFactory(component);
  }

  public static LoginModel provideBootstrap(AppModule component) {
    // Fails fast on a null LoginModel.
    return Preconditions.checkNotNull(component.provideLoginModel());
  }

  @Override
  public LoginModel get() {
    return provideBootstrap(component);
  }
}
