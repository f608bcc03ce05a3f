package app.di;

import okhttp3.OkHttpClient;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Wraps NetworkModule's client creation; each get() yields a new OkHttpClient.
 */
public final class HttpClientFactory2 implements Provider<OkHttpClient> {
  private final NetworkModule module;

  public HttpClientFactory2(NetworkModule module) {
    this.module = module;
  }

  public static HttpClientFactory2 create(NetworkModule module) {
    return new HttpClientFactory2(module);
  }

  public static OkHttpClient provideHttpClient(NetworkModule instance) {
    // Fails fast on a null client.
    return Preconditions.checkNotNull(instance.provideHttpClient());
  }

  @Override
  public OkHttpClient get() {
    return provideHttpClient(module);
  }
}
