/*
 * Encrypts strings with an RSA public key and fingerprints that key. setPublicKey stores the
 * Base64-decoded key bytes; getKeyHash returns the lowercase hex SHA-1 of those bytes, and encrypt
 * parses them as an X.509 key and returns Base64 OAEP ciphertext. Without a key, and on any error,
 * both return null, and errors are recorded.
 */
package app.preferences;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

import app.support.AppUtils;
import app.support.Logger;
import app.support.LoggerFactory;

public class PublicKeyCrypto implements Encryptor {

    private static final Logger logger = LoggerFactory.getLogger(PublicKeyCrypto.class);
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * X.509-encoded key bytes kept across calls; null until a non-empty key is set, and a later
     * null or empty key leaves them unchanged.
     */
    private byte[] publicKeyBytes;

    /**
     * Maps each byte to two hex digits, high nibble first, then lowercases the result. Masking
     * with 0xFF keeps indexes non-negative for bytes above 0x7F. Example: byte 0xAF gives v = 175,
     * digits A and F, output "af".
     */
    private static String toHex(byte[] raw) {
        char[] hexChars = new char[raw.length * 2];
        for (int i = 0; i < raw.length; i++) {
            int v = raw[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[v >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars).toLowerCase(Locale.US);
    }

    @Override
    public void setPublicKey(String publicKey) {
        // A null or empty key is ignored.
        if (publicKey != null && !publicKey.isEmpty()) {
            // The decoder skips line breaks, so a key without PEM headers but with line breaks
            // still decodes.
            publicKeyBytes = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
        }
    }

    @Override
    public String getKeyHash() {
        if (publicKeyBytes != null) {
            String hashHex = null;
            try {
                MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
                byte[] sha1Bytes = sha1Digest.digest(publicKeyBytes);
                hashHex = toHex(sha1Bytes);
            } catch (Throwable t) {
                AppUtils.recordException(t);
                logger.errorThrowable(t, "Error obtaining hash of public key");
            }
            // Null here means hashing failed and the error was already recorded.
            return hashHex;
        }
        return null;
    }

    @Override
    public String encrypt(String data) {
        String base64Result;
        try {
            // With no key set, publicKeyBytes is null and this constructor throws; the catch turns
            // that into a null result.
            X509EncodedKeySpec publicSpecs = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(publicSpecs);
            // With OAEP padding the plaintext must be shorter than the key size minus padding
            // overhead; longer input fails in doFinal and yields null.
            Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The text is encrypted as UTF-8 bytes, and NO_WRAP keeps the Base64 output on one
            // line.
            byte[] encryptedDataBytes = cipher.doFinal(data.getBytes("utf-8"));
            base64Result = Base64.encodeToString(encryptedDataBytes, Base64.NO_WRAP);
        } catch (Throwable t) {
            AppUtils.recordException(t);
            logger.debugThrowable(t, "Error encrypting string");
            base64Result = null;
        }

        return base64Result;
    }
}
