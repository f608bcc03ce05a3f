package app.di;

import android.app.Application;
import app.provider.ProviderRef;
import chat.notify.NotificationSounds;
import app.inject.Preconditions;
import app.inject.Provider;

/**
 * Supplies NotificationSounds via the module's provideRolloutSettings, using the Application from
 * its provider.
 */
public final class ServiceRegistryFactory implements Provider<NotificationSounds> {
  private final AppModule component;

  private final ProviderRef<Application> applicationProvider;

  public ServiceRegistryFactory(AppModule component,
      ProviderRef<Application> applicationProvider) {
    this.component = component;
    this.applicationProvider = applicationProvider;
  }

  public static ServiceRegistryFactory create(AppModule component,
      ProviderRef<Application> applicationProvider) {
    return new ServiceRegistryFactory(component, applicationProvider);
  }

  public static NotificationSounds provideServiceRegistry(AppModule component,
      Application application) {
    // Rejects a null result from the module immediately.
    return Preconditions.checkNotNull(component.provideRolloutSettings(application));
  }

  @Override
  public NotificationSounds get() {
    return provideServiceRegistry(component, applicationProvider.get());
  }
}
