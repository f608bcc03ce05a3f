/*
 * Provider of RemoteConfig with no inputs: get() delegates to AppModule.provideRemoteConfig on
 * every call and rejects a null result through Preconditions.checkNotNull.
 */
package app.di;

import com.zendesk.android.remoteconfig.RemoteConfig;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RemoteConfigFactory implements Provider<RemoteConfig> {
  private final AppModule component;

  public RemoteConfigFactory(AppModule component) {
    this.component = component;
  }

  public static RemoteConfigFactory create(AppModule component) {
    return new RemoteConfigFactory(component);
  }

  /**
   * Static variant for callers that have the module but no factory instance.
   */
  public static RemoteConfig provideRemoteConfig(AppModule component) {
    return Preconditions.checkNotNull(component.provideRemoteConfig());
  }

  @Override
  public RemoteConfig get() {
    return provideRemoteConfig(component);
  }
}
