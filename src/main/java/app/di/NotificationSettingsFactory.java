/*
 * Provider for NotificationSettings. get() draws an Analytics from analyticsProvider, then the
 * static provideNotificationSettings passes it to PreferencesModule.createNotificationSettings and
 * throws NullPointerException if the module returns null. The static method can also be called
 * directly with an Analytics already in hand.
 */
package app.di;

import app.preferences.NotificationSettings;
import app.support.Analytics;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds NotificationSettings from the preferences module, fetching an Analytics from its
 * provider on every get().
 */
public final class NotificationSettingsFactory implements Provider<NotificationSettings> {
  private final PreferencesModule module;

  private final Provider<Analytics> analyticsProvider;

  public NotificationSettingsFactory(PreferencesModule module, Provider<Analytics> analyticsProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
  }

  public static NotificationSettingsFactory create(PreferencesModule module,
      Provider<Analytics> analyticsProvider) {
    return new NotificationSettingsFactory(module, analyticsProvider);
  }

  public static NotificationSettings provideNotificationSettings(PreferencesModule instance,
      Analytics analytics) {
    // Rejects a null repository from the module at creation time.
    return Preconditions.checkNotNull(instance.createNotificationSettings(analytics));
  }

  @Override
  public NotificationSettings get() {
    // The Analytics is requested before the module is called, so a failing analytics provider
    // stops creation before the module runs.
    return provideNotificationSettings(module, analyticsProvider.get());
  }
}
