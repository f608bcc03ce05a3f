/*
 * Provider of ChannelListener backed by AppModule. The static provideChannelListener holds the
 * real logic, and get() only resolves its two dependencies before delegating, so direct callers of
 * the static method get the same null check. The factory keeps no listener of its own.
 */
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

  private final Provider<NotificationSounds> notificationSoundsProvider;

  public ChannelListenerFactory(AppModule component, Provider<Application> applicationProvider,
      Provider<NotificationSounds> notificationSoundsProvider) {
    this.component = component;
    this.applicationProvider = applicationProvider;
    this.notificationSoundsProvider = notificationSoundsProvider;
  }

  /**
   * Only calls the constructor; any sharing of one listener must happen outside this class.
   */
  public static ChannelListenerFactory create(AppModule component,
      Provider<Application> applicationProvider,
      Provider<NotificationSounds> notificationSoundsProvider) {
    return new ChannelListenerFactory(component, applicationProvider, notificationSoundsProvider);
  }

  /**
   * Takes ready-made dependencies, so it can be called with an Application and NotificationSounds
   * obtained by other means.
   */
  public static ChannelListener provideChannelListener(AppModule component,
      Application application, NotificationSounds notificationSounds) {
    // A null listener from the module fails here instead of reaching callers.
    return Preconditions.checkNotNull(component.provideChannelListener(application, notificationSounds));
  }

  /**
   * Java evaluates arguments left to right, so the Application is fetched before
   * NotificationSounds.
   */
  @Override
  public ChannelListener get() {
    // Both providers are queried on every call; nothing is reused between calls.
    return provideChannelListener(component, applicationProvider.get(), notificationSoundsProvider.get());
  }
}
