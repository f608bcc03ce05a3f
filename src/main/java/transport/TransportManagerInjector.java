/*
 * Dagger members injector that fills TransportManagerImpl's requestFactory field after
 * construction. injectMembers takes a RequestFactory from the provider on each call and hands it
 * to the static injectRequestFactory, which overwrites any value already set.
 */
package transport;

import app.http.RequestFactory;

public final class TransportManagerInjector implements dagger.MembersInjector<TransportManagerImpl> {
  private final javax.inject.Provider<RequestFactory> requestFactoryProvider;

  public TransportManagerInjector(javax.inject.Provider<RequestFactory> requestFactoryProvider) {
    this.requestFactoryProvider = requestFactoryProvider;
  }

  @Override
  public void injectMembers(TransportManagerImpl instance) {
    injectRequestFactory(instance, requestFactoryProvider.get());
  }

  public static void injectRequestFactory(TransportManagerImpl instance, RequestFactory requestFactory) {
    instance.requestFactory = requestFactory;
  }
}
