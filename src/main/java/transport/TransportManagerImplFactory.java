/*
 * Dagger factory for TransportManagerImpl. create() always returns the one factory held lazily in
 * InstanceHolder, while get() and newInstance() build a fresh instance on every call, with its
 * requestFactory still unset.
 */
package transport;

import dagger.internal.Factory;

/**
 * Creates TransportManagerImpl; its request factory is set afterwards by
 * {@link TransportManagerInjector}.
 */
public final class TransportManagerImplFactory implements Factory<TransportManagerImpl> {

  public static TransportManagerImplFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TransportManagerImpl newInstance() {
    return new TransportManagerImpl();
  }

  @Override
  public TransportManagerImpl get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final TransportManagerImplFactory INSTANCE = new TransportManagerImplFactory();
  }
}
