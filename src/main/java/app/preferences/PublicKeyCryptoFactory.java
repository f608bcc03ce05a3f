/*
 * Dagger factory with no dependencies: getInstance returns one shared factory created lazily by
 * the holder class, while create and get build a new PublicKeyCrypto on every call.
 */
package app.preferences;

import dagger.internal.Factory;

public final class PublicKeyCryptoFactory implements Factory<PublicKeyCrypto> {
  public static PublicKeyCryptoFactory getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static PublicKeyCrypto create() {
    return new PublicKeyCrypto();
  }

  @Override
  public PublicKeyCrypto get() {
    return create();
  }

  private static final class SingletonHolder {
    private static final PublicKeyCryptoFactory INSTANCE = new PublicKeyCryptoFactory();
  }
}
