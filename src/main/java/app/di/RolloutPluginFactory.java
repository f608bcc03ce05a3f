/*
 * Provider of RolloutPlugin that, on each get(), asks its Application and SessionSettings
 * providers for current values and passes both to AppModule.provideRolloutPlugin, throwing if the
 * module returns null. The inputs are held as providers rather than values, so nothing is resolved
 * until get() runs.
 */
package app.di;

import android.app.Application;
import app.preferences.SessionSettings;
import com.zopim.util.RolloutPlugin;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RolloutPluginFactory implements Provider<RolloutPlugin> {
  private final AppModule component;

  private final Provider<Application> applicationProvider;

  private final Provider<SessionSettings> sessionConfigProvider;

  public RolloutPluginFactory(AppModule component, Provider<Application> applicationProvider,
      Provider<SessionSettings> sessionConfigProvider) {
    this.component = component;
    this.applicationProvider = applicationProvider;
    this.sessionConfigProvider = sessionConfigProvider;
  }

  public static RolloutPluginFactory create(AppModule component,
      Provider<Application> applicationProvider,
      Provider<SessionSettings> sessionConfigProvider) {
    return new RolloutPluginFactory(component, applicationProvider, sessionConfigProvider);
  }

  public static RolloutPlugin provideRolloutPlugin(AppModule component, Application application,
      SessionSettings sessionConfig) {
    return Preconditions.checkNotNull(component.provideRolloutPlugin(application, sessionConfig));
  }

  @Override
  public RolloutPlugin get() {
    // Arguments are evaluated left to right, so the application provider is queried before the
    // session settings provider, and a failure in the first stops the second from being asked.
    return provideRolloutPlugin(component, applicationProvider.get(), sessionConfigProvider.get());
  }
}
