/*
 * Encrypts the stored account map so it can be written out, and decrypts it again. buildCipher
 * rebuilds a fresh Cipher from the key text on every call. The same key text always gives the same
 * AES key and IV, so decrypt with the key used by encrypt restores the map. The sealed result
 * carries the encrypted, serialized HashMap.
 */
package com.zendesk.toolkit.android.signin;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored account map with AES (CBC, PKCS5 padding). The AES key is derived from the
 * given key text with PBKDF2, salted with the reversed key; the IV is the key packed to the block
 * size (see {@link CryptoKeyUtils}). The encrypted form is a SealedObject, so it can be serialized.
 */
final class MapCipher {
    private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA1";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * PBKDF2 rounds spent deriving the key; changing this or the salt makes previously stored
     * payloads undecryptable.
     */
    private static final int ITERATIONS = 1000;
    /**
     * 128 bits gives a 16-byte AES-128 key.
     */
    private static final int KEY_BITS = 128;
    /**
     * Matches the 16-byte AES block, which is the IV length CBC requires.
     */
    private static final int BLOCK_SIZE = 16;

    private MapCipher() {
    }

    /**
     * Both modes go through here, so encrypt and decrypt always get the same key and IV for the
     * same key text.
     */
    private static Cipher buildCipher(int mode, String key) throws GeneralSecurityException {
        PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), CryptoKeyUtils.buildSalt(key), ITERATIONS, KEY_BITS);
        SecretKey derived = SecretKeyFactory.getInstance(KEY_DERIVATION).generateSecret(keySpec);
        SecretKeySpec aesKey = new SecretKeySpec(derived.getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, aesKey, new IvParameterSpec(CryptoKeyUtils.buildInitializationBuffer(key, BLOCK_SIZE)));
        return cipher;
    }

    /**
     * @throws IllegalStateException when the platform can't encrypt
     */
    static Serializable encrypt(String key, Map<String, String> payload) {
        try {
            // The payload is copied into a HashMap because SealedObject serializes its content,
            // and the Map interface itself isn't Serializable.
            return new SealedObject(new HashMap<>(payload), buildCipher(Cipher.ENCRYPT_MODE, key));
        } catch (GeneralSecurityException | IOException e) {
            // Covers key derivation, cipher setup and serialization failures alike; callers get an
            // unchecked exception and no partial result.
            throw new IllegalStateException("Could not encrypt the account data", e);
        }
    }

    /**
     * @throws GeneralSecurityException when the key is wrong or the data was not made by encrypt
     */
    @SuppressWarnings("unchecked")
    static Map<String, String> decrypt(String key, Serializable encrypted)
            throws GeneralSecurityException, IOException, ClassNotFoundException {
        // Anything other than a SealedObject, including null, is rejected as not being an
        // encrypted payload.
        if (!(encrypted instanceof SealedObject)) {
            throw new GeneralSecurityException("Not an encrypted account payload");
        }
        // The cast to a string map isn't checked at runtime; a wrongly typed entry only shows up
        // later as a ClassCastException when it is read.
        return (Map<String, String>) ((SealedObject) encrypted).getObject(buildCipher(Cipher.DECRYPT_MODE, key));
    }
}
