/*
 * Provider of Context that, on each get(), pulls the current Application from its provider and
 * hands it to AppModule.provideContext, rejecting a null result through
 * Preconditions.checkNotNull. The static create and provideContext methods let callers build the
 * factory or run the same null-checked call without an instance.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApplicationContextFactory implements Provider<Context> {
  private final AppModule component;

  private final Provider<Application> applicationProvider;

  public ApplicationContextFactory(AppModule component,
      Provider<Application> applicationProvider) {
    this.component = component;
    this.applicationProvider = applicationProvider;
  }

  public static ApplicationContextFactory create(AppModule component,
      Provider<Application> applicationProvider) {
    return new ApplicationContextFactory(component, applicationProvider);
  }

  public static Context provideContext(AppModule component, Application application) {
    return Preconditions.checkNotNull(component.provideContext(application));
  }

  @Override
  public Context get() {
    // This factory stores no result; every call goes through the application provider and the
    // module again.
    return provideContext(component, applicationProvider.get());
  }
}
