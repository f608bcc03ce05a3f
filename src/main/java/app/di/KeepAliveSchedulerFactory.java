/*
 * Provides a KeepAliveScheduler. get() first pulls an Application from applicationProvider, then
 * hands it and the stored AppModule2 to the static provideKeepAliveScheduler. That method asks the
 * module for the scheduler and throws NullPointerException if the module returns null.
 */
package app.di;

import android.app.Application;
import app.socket.credentials.KeepAliveScheduler;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a KeepAliveScheduler from AppModule2, building a new AlarmKeepAliveScheduler around the
 * Application per call.
 */
public final class KeepAliveSchedulerFactory implements Provider<KeepAliveScheduler> {
  private final AppModule2 module;

  private final Provider<Application> applicationProvider;

  public KeepAliveSchedulerFactory(AppModule2 module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static KeepAliveSchedulerFactory create(AppModule2 module,
      Provider<Application> applicationProvider) {
    return new KeepAliveSchedulerFactory(module, applicationProvider);
  }

  public static KeepAliveScheduler provideKeepAliveScheduler(AppModule2 instance,
      Application application) {
    // Fails fast if the scheduler is null.
    return Preconditions.checkNotNull(instance.provideKeepAliveScheduler(application));
  }

  @Override
  public KeepAliveScheduler get() {
    // The Application is fetched on every call, so the provider is consulted each time a scheduler
    // is requested.
    return provideKeepAliveScheduler(module, applicationProvider.get());
  }
}
