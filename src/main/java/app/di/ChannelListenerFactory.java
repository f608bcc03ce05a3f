package app.di;

import android.app.Application;
import chat.notify.ChannelListener;
import chat.notify.NotificationSounds;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a ChannelListener via the module's provideChannelListener; needs both the Application and
 * the NotificationSounds, each fetched from its provider per call.
 */
public final class ChannelListenerFactory implements Provider<ChannelListener> {
  private final AppModule component;

  private final Provider<Application> applicationProvider;

  private final Provider<NotificationSounds> registryProvider;

  public ChannelListenerFactory(AppModule component, Provider<Application> applicationProvider,
      Provider<NotificationSounds> registryProvider) {
    this.component = component;
    this.applicationProvider = applicationProvider;
    this.registryProvider = registryProvider;
  }

  public static ChannelListenerFactory create(AppModule component,
      Provider<Application> applicationProvider,
      Provider<NotificationSounds> registryProvider) {
    return new ChannelListenerFactory(component, applicationProvider, registryProvider);
  }

  public static ChannelListener provideChannelListener(AppModule component,
      Application application, NotificationSounds registry) {
    // A null listener from the module fails here instead of reaching callers.
    return Preconditions.checkNotNull(component.provideChannelListener(application, registry));
  }

  @Override
  public ChannelListener get() {
    // Both providers are queried on every call; nothing is reused between calls.
    return provideChannelListener(component, applicationProvider.get(), registryProvider.get());
  }
}
