/*
 * Provider of Dispatcher that needs no inputs: every get() delegates to
 * AppModule.provideDispatcher and rejects a null result via Preconditions.checkNotNull.
 */
package app.di;

import com.zopim.model.Dispatcher;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DispatcherFactory implements Provider<Dispatcher> {
  private final AppModule component;

  public DispatcherFactory(AppModule component) {
    this.component = component;
  }

  public static DispatcherFactory create(AppModule component) {
    return new DispatcherFactory(component);
  }

  /**
   * Static form for callers that hold the module but not a factory instance.
   */
  public static Dispatcher provideDispatcher(AppModule component) {
    return Preconditions.checkNotNull(component.provideDispatcher());
  }

  @Override
  public Dispatcher get() {
    return provideDispatcher(component);
  }
}
