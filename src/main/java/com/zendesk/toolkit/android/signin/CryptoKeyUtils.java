package com.zendesk.toolkit.android.signin;

import com.zendesk.util.StringUtils;

final class CryptoKeyUtils {
    private static final int MINIMUM_KEY_LENGTH = 2;

    private CryptoKeyUtils() {}

    /**
     * Packs the provided key to the demanded length.
     * If the length demanded is longer than the key provided, the pattern key + int (beginning with zero),
     * will be used to reach the required size; a longer key is truncated.
     * i.e: "key" will be packed to "key0" for a length of 4.
     * @param key The key to be packed
     * @param length The specified length for the packed key
     * @return The packed key as bytes.
     */
    static byte[] buildInitializationBuffer(String key, int length) {

        if (StringUtils.isEmpty(key) || (key.length() < MINIMUM_KEY_LENGTH)) {
            throw new IllegalArgumentException("Key has to be at least " + MINIMUM_KEY_LENGTH + " long");
        }

        if (length < MINIMUM_KEY_LENGTH) {
            throw new IllegalArgumentException("Length can't be less than " + MINIMUM_KEY_LENGTH);
        }

        String initializationString;
        if (key.length() < length) {
            // Needs to alter the string to comply with length.
            StringBuilder buffer = new StringBuilder(key);
            int delta = length - key.length();
            for (int i = 0; i < delta; i++) {
                buffer.append(i);
            }

            buffer.setLength(length);
            initializationString = buffer.toString();
        } else if (key.length() > length) {
            initializationString = key.substring(0, length);
        } else {
            initializationString = key;
        }

        // Uses the platform default charset, so bytes for non-ASCII keys depend on the device
        // setting.
        return initializationString.getBytes();
    }

    /**
     * Creates a salt byte array using provided key.
     * The salt value is a reversed String version of the key.
     *
     * @param key Key from which the salt value will be created
     * @return The salt value to be used with cipher methods.
     */
    static byte[] buildSalt(String key) {
        if (StringUtils.isEmpty(key) || (key.length() < MINIMUM_KEY_LENGTH)) {
            throw new IllegalArgumentException("Key has to be at least " + MINIMUM_KEY_LENGTH + " long");
        }

        // For example "abc" gives the salt bytes of "cba"; same 2-character minimum as above.
        return (new StringBuilder(key)).reverse().toString().getBytes();
    }
}
