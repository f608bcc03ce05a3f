/*
 * Declares public-key encryption of strings: install a key, report a hash of it, and encrypt data
 * with it.
 */
package app.preferences;

public interface Encryptor {

    void setPublicKey(String publicKey);

    String getKeyHash();

    String encrypt(String data);
}
