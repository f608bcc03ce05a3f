/*
 * Provider of Context backed by AppModule2: each get() takes the Application from its provider and
 * returns it through provideContext, which hands back the Application itself as the Context.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ModuleContextFactory implements Provider<Context> {
  private final AppModule2 module;

  private final Provider<Application> applicationProvider;

  public ModuleContextFactory(AppModule2 module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static ModuleContextFactory create(AppModule2 module,
      Provider<Application> applicationProvider) {
    return new ModuleContextFactory(module, applicationProvider);
  }

  /**
   * The null check means a null Application from the provider ends in an exception here rather
   * than a null Context reaching consumers.
   */
  public static Context provideContext(AppModule2 instance, Application application) {
    return Preconditions.checkNotNull(instance.provideContext(application));
  }

  @Override
  public Context get() {
    return provideContext(module, applicationProvider.get());
  }
}
