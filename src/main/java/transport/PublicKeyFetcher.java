/*
 * Use it in two steps: set the host, then request. The result comes back only through
 * PublicKeyCallback, either as a key string or as a Throwable.
 */
package transport;

/**
 * Downloads the server's RSA public key (used to encrypt credentials) from a chat host.
 */
public interface PublicKeyFetcher {

    /**
     * The host the key is fetched from.
     */
    void setHost(String host);

    void requestPublicKey(PublicKeyCallback callback);

    /**
     * Called on the main thread.
     */
    interface PublicKeyCallback {
        /**
         * @param publicKey Base64 of the X.509 encoded key, without PEM armour
         */
        void onSuccess(String publicKey);

        void onFailure(Throwable throwable);
    }
}
