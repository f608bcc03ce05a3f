/*
 * Fills the fetcher's package-private requestFactory field. injectMembers takes a fresh value from
 * the Provider on every call, and the static injectRequestFactory lets a caller set one directly.
 */
package transport;

import app.http.RequestFactory;

public final class PublicKeyFetcherInjector implements dagger.MembersInjector<PublicKeyFetcherImpl> {
  private final javax.inject.Provider<RequestFactory> requestFactoryProvider;

  public PublicKeyFetcherInjector(javax.inject.Provider<RequestFactory> requestFactoryProvider) {
    this.requestFactoryProvider = requestFactoryProvider;
  }

  @Override
  public void injectMembers(PublicKeyFetcherImpl instance) {
    injectRequestFactory(instance, requestFactoryProvider.get());
  }

  public static void injectRequestFactory(PublicKeyFetcherImpl instance, RequestFactory requestFactory) {
    instance.requestFactory = requestFactory;
  }
}
