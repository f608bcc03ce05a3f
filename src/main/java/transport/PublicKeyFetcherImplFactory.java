/*
 * Dagger factory for the fetcher. create returns one shared factory, built lazily in
 * InstanceHolder, while get and newInstance make a new fetcher on each call without a request
 * factory, so the injector must still run.
 */
package transport;

import dagger.internal.Factory;

/**
 * Creates PublicKeyFetcherImpl; its request factory is set afterwards by {@link PublicKeyFetcherInjector}.
 */
public final class PublicKeyFetcherImplFactory implements Factory<PublicKeyFetcherImpl> {

  public static PublicKeyFetcherImplFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PublicKeyFetcherImpl newInstance() {
    return new PublicKeyFetcherImpl();
  }

  @Override
  public PublicKeyFetcherImpl get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final PublicKeyFetcherImplFactory INSTANCE = new PublicKeyFetcherImplFactory();
  }
}
