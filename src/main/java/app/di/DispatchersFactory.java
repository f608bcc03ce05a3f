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

  private final Provider<CoroutineDispatchers> sourceProvider;

  public DispatchersFactory(AppModule component, Provider<CoroutineDispatchers> sourceProvider) {
    this.component = component;
    this.sourceProvider = sourceProvider;
  }

  public static DispatchersFactory create(AppModule component,
      Provider<CoroutineDispatchers> sourceProvider) {
    return new DispatchersFactory(component, sourceProvider);
  }

  public static Dispatchers provideDispatchers(AppModule component,
      CoroutineDispatchers dataSource) {
    // Null from the module is turned into an immediate failure here.
    return Preconditions.checkNotNull(component.provideDispatchers(dataSource));
  }

  @Override
  public Dispatchers get() {
    return provideDispatchers(component, sourceProvider.get());
  }
}
