package app.di;

import dialogs.ErrorReporter2;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an ErrorReporter2 from the module; each get() calls the module again.
 */
public final class ErrorReporterFactory implements Provider<ErrorReporter2> {
  private final AppModule component;

  public ErrorReporterFactory(AppModule component) {
    this.component = component;
  }

  public static ErrorReporterFactory create(AppModule component) {
    return new ErrorReporterFactory(component);
  }

  public static ErrorReporter2 provideErrorReporter(AppModule component) {
    // Fails fast on a null ErrorReporter2.
    return Preconditions.checkNotNull(component.provideErrorReporter());
  }

  @Override
  public ErrorReporter2 get() {
    return provideErrorReporter(component);
  }
}
