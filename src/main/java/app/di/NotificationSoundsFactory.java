/*
 * Provider for NotificationSounds. Each get() fetches the Application from applicationProvider and
 * passes it, with the stored AppModule, to the static provideNotificationSounds, which delegates
 * to the module. Callers that already hold an Application can use the static form without a
 * factory instance.
 */
package app.di;

import android.app.Application;
import chat.notify.NotificationSounds;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies NotificationSounds via the module's provideNotificationSounds, using the Application from
 * its provider.
 */
public final class NotificationSoundsFactory implements Provider<NotificationSounds> {
  private final AppModule component;

  private final Provider<Application> applicationProvider;

  public NotificationSoundsFactory(AppModule component,
      Provider<Application> applicationProvider) {
    this.component = component;
    this.applicationProvider = applicationProvider;
  }

  public static NotificationSoundsFactory create(AppModule component,
      Provider<Application> applicationProvider) {
    return new NotificationSoundsFactory(component, applicationProvider);
  }

  public static NotificationSounds provideNotificationSounds(AppModule component,
      Application application) {
    // Rejects a null result from the module immediately.
    return Preconditions.checkNotNull(component.provideNotificationSounds(application));
  }

  @Override
  public NotificationSounds get() {
    // Only the module's result is null-checked; the Application from the provider is passed on as
    // it comes.
    return provideNotificationSounds(component, applicationProvider.get());
  }
}
