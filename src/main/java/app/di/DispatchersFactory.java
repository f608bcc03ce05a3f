/*
 * Adapts AppModule's provideDispatchers to the Provider interface. get() resolves a
 * CoroutineDispatchers and passes it to the static provideDispatchers, the single place where a
 * null result from the module becomes an exception.
 */
package app.di;

import coroutines.CoroutineDispatchers;
import coroutines.Dispatchers;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies Dispatchers through the module's provideDispatchers, taking a CoroutineDispatchers
 * from its provider per call.
 */
public final class DispatchersFactory implements Provider<Dispatchers> {
  private final AppModule component;

  private final Provider<CoroutineDispatchers> coroutineDispatchersProvider;

  public DispatchersFactory(AppModule component, Provider<CoroutineDispatchers> coroutineDispatchersProvider) {
    this.component = component;
    this.coroutineDispatchersProvider = coroutineDispatchersProvider;
  }

  /**
   * Plain constructor wrapper; nothing is scoped here, so sharing one Dispatchers is up to the
   * caller.
   */
  public static DispatchersFactory create(AppModule component,
      Provider<CoroutineDispatchers> coroutineDispatchersProvider) {
    return new DispatchersFactory(component, coroutineDispatchersProvider);
  }

  public static Dispatchers provideDispatchers(AppModule component,
      CoroutineDispatchers coroutineDispatchers) {
    // Null from the module is turned into an immediate failure here.
    return Preconditions.checkNotNull(component.provideDispatchers(coroutineDispatchers));
  }

  @Override
  public Dispatchers get() {
    // The CoroutineDispatchers is fetched again on every call, before the module is invoked.
    return provideDispatchers(component, coroutineDispatchersProvider.get());
  }
}
