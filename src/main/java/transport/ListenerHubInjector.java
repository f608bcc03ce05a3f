package transport;

import app.http.RequestFactory;

public final class ListenerHubInjector implements dagger.MembersInjector<ListenerHubImpl> {
  private final javax.inject.Provider<RequestFactory> requestFactoryProvider;

  public ListenerHubInjector(javax.inject.Provider<RequestFactory> requestFactoryProvider) {
    this.requestFactoryProvider = requestFactoryProvider;
  }

  @Override
  public void injectMembers(ListenerHubImpl instance) {
    injectRequestFactory(instance, requestFactoryProvider.get());
  }

  public static void injectRequestFactory(ListenerHubImpl instance, RequestFactory requestFactory) {
    instance.requestFactory = requestFactory;
  }
}
