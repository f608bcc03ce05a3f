package app.di;

import coroutines.CoroutineDispatchers;
import coroutines.Dispatchers;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies Dispatchers through the module's provideDispatchers, taking a CoroutineDispatchers
 * from its provider per call.
 */
public final class ServiceFactory implements Provider<Dispatchers> {
  private final AppModule component;

  private final Provider<CoroutineDispatchers> sourceProvider;

  public ServiceFactory(AppModule component, Provider<CoroutineDispatchers> sourceProvider) {
    this.component = component;
    this.sourceProvider = sourceProvider;
  }

  public static ServiceFactory create(AppModule component,
      Provider<CoroutineDispatchers> sourceProvider) {
    return new ServiceFactory(component, sourceProvider);
  }

  public static Dispatchers provideService(AppModule component,
      CoroutineDispatchers dataSource) {
    // Null from the module is turned into an immediate failure here.
    return Preconditions.checkNotNull(component.provideDispatchers(dataSource));
  }

  @Override
  public Dispatchers get() {
    return provideService(component, sourceProvider.get());
  }
}
