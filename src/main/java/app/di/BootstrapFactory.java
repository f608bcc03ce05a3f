package app.di;

import dialogs.ErrorReporter2;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an ErrorReporter2 from the module; each get() calls the module again.
 */
public final class BootstrapFactory implements Provider<ErrorReporter2> {
  private final AppModule component;

  public BootstrapFactory(AppModule component) {
    this.component = component;
  }

  public static BootstrapFactory create(AppModule component) {
    return new BootstrapFactory(component);
  }

  public static ErrorReporter2 provideBootstrap(AppModule component) {
    // Fails fast on a null ErrorReporter2.
    return Preconditions.checkNotNull(component.provideErrorReporter());
  }

  @Override
  public ErrorReporter2 get() {
    return provideBootstrap(component);
  }
}
