/*
 * Provider of IpmManager with no dependencies of its own: get() calls AppModule.provideIpmManager
 * each time and throws if it returns null.
 */
package app.di;

import com.zendesk.android.remoteconfig.ipm.IpmManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class IpmManagerFactory implements Provider<IpmManager> {
  private final AppModule component;

  public IpmManagerFactory(AppModule component) {
    this.component = component;
  }

  public static IpmManagerFactory create(AppModule component) {
    return new IpmManagerFactory(component);
  }

  public static IpmManager provideIpmManager(AppModule component) {
    return Preconditions.checkNotNull(component.provideIpmManager());
  }

  /**
   * Holds no cached instance, so repeated calls return whatever the module hands back on each
   * call.
   */
  @Override
  public IpmManager get() {
    return provideIpmManager(component);
  }
}
