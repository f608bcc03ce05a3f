/*
 * Holds one Serializable value only as an AES-encrypted SealedObject, with its random 128-bit key
 * kept in the same instance. The constructor serializes and encrypts the value once. Each getValue
 * call decrypts and deserializes it again with that key, so later changes to the caller's object
 * never reach the sealed copy.
 */
package app.support;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

/**
 * Keeps a copy of a value sealed in memory: the value is serialized and encrypted with a key
 * that only this holder knows, so the caller can wipe its plain copy. getValue decrypts a new
 * copy on every call.
 */
public final class EncryptedHolder<T extends Serializable> {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKey key;
    private final SealedObject sealed;

    public EncryptedHolder(T value) throws GeneralSecurityException, IOException {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
        generator.init(128);
        key = generator.generateKey();

        // A fresh random IV is picked by the cipher and kept with the sealed data.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Serialization happens here, so a value holding a non-serializable field fails now with
        // an IOException, not later in getValue.
        sealed = new SealedObject(value, cipher);
    }

    @SuppressWarnings("unchecked")
    public T getValue() throws GeneralSecurityException, IOException, ClassNotFoundException {
        return (T) sealed.getObject(key);
    }
}
