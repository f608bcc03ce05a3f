package app.di;

import android.app.Application;
import chat.notify.NotificationSounds;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies NotificationSounds via the module's provideNotificationSounds, using the Application from
 * its provider.
 */
public final class ServiceRegistryFactory implements Provider<NotificationSounds> {
  private final AppModule component;

  private final Provider<Application> applicationProvider;

  public ServiceRegistryFactory(AppModule component,
      Provider<Application> applicationProvider) {
    this.component = component;
    this.applicationProvider = applicationProvider;
  }

  public static ServiceRegistryFactory create(AppModule component,
      Provider<Application> applicationProvider) {
    return new ServiceRegistryFactory(component, applicationProvider);
  }

  public static NotificationSounds provideServiceRegistry(AppModule component,
      Application application) {
    // Rejects a null result from the module immediately.
    return Preconditions.checkNotNull(component.provideNotificationSounds(application));
  }

  @Override
  public NotificationSounds get() {
    return provideServiceRegistry(component, applicationProvider.get());
  }
}
