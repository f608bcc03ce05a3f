/*
 * Provides an OkHttpClient through javax.inject.Provider: get() passes the stored NetworkModule to
 * the static provideHttpClient, which calls the module and rejects a null result.
 */
package app.di;

import okhttp3.OkHttpClient;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Wraps NetworkModule's client creation; each get() yields a new OkHttpClient.
 */
public final class HttpClientFactory implements Provider<OkHttpClient> {
  private final NetworkModule module;

  public HttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  public static HttpClientFactory create(NetworkModule module) {
    return new HttpClientFactory(module);
  }

  /**
   * Static, so a caller holding the module can obtain a client without building a factory.
   */
  public static OkHttpClient provideHttpClient(NetworkModule instance) {
    // Fails fast on a null client.
    return Preconditions.checkNotNull(instance.provideHttpClient());
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module);
  }
}
