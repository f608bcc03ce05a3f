/*
 * Factory for OkHttpWebSocketClient. get() takes an OkHttpClient from httpClientProvider, and the
 * static newInstance wraps it, so the pooling and TLS settings of that client carry over into the
 * sockets. The result is not null-checked.
 */
package app.socket.client;

import javax.inject.Provider;

import dagger.internal.Factory;
import okhttp3.OkHttpClient;

/**
 * Builds a new socket client on every get(), all sharing the HTTP client handed in.
 */
public final class OkHttpWebSocketClientFactory implements Factory<OkHttpWebSocketClient> {
  private final Provider<OkHttpClient> httpClientProvider;

  public OkHttpWebSocketClientFactory(Provider<OkHttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  public static OkHttpWebSocketClientFactory create(Provider<OkHttpClient> httpClientProvider) {
    return new OkHttpWebSocketClientFactory(httpClientProvider);
  }

  /**
   * Creates the client directly with its constructor, without going through a module.
   */
  public static OkHttpWebSocketClient newInstance(OkHttpClient httpClient) {
    return new OkHttpWebSocketClient(httpClient);
  }

  @Override
  public OkHttpWebSocketClient get() {
    return newInstance(httpClientProvider.get());
  }
}
