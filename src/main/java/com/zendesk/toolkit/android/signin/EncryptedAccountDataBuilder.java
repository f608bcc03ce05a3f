package com.zendesk.toolkit.android.signin;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

final class EncryptedAccountDataBuilder {
    /**
     * These key strings are part of the stored payload format; changing any of them prevents
     * decoding payloads written earlier.
     */
    private static final AccountDataBuilder.PayloadKeysHolder PAYLOAD_KEYS_CARRIER = new AccountDataBuilder.PayloadKeysHolder(
            "com.zendesk.toolkit.android.signin.accountOptions.keys.accountId",
            "com.zendesk.toolkit.android.signin.accountOptions.keys.userId",
            "com.zendesk.toolkit.android.signin.accountOptions.keys.email",
            "com.zendesk.toolkit.android.signin.accountOptions.keys.subdomain",
            "com.zendesk.toolkit.android.signin.accountOptions.keys.role",
            "com.zendesk.toolkit.android.signin.accountOptions.keys.token");

    private EncryptedAccountDataBuilder() {}

    /**
     * Creates a new String using Base64 encoding, the resulting string is created by encrypting
     * the provided Account information using the key provided.
     *
     * @param key The key used to encrypt the account info
     * @param account A ZendeskAccount object
     * @return An encrypted, Base64 encoded String.
     * Note: Returns NULL if the key or the Account object are null, or if encoding fails.
     */
    static String buildEncryptedPayload(String key, ZendeskAccount account) {
        if (account == null || key == null) {
            return null;
        }

        Serializable encryptedAccountInfo = MapCipher.encrypt(key,
                AccountDataBuilder.buildAccountPayload(account, PAYLOAD_KEYS_CARRIER));

        String parsedString = null;
        try {
            // On an encoding failure the IOException is swallowed and null is returned, the same
            // as for null input.
            parsedString = Base64Parser.parseToBase64(encryptedAccountInfo);
        } catch (IOException e) {
            // NOP
            // No encrypted + encoded payload will be created from this Account.
        }

        return parsedString;
    }

    /**
     * Creates a #ZendeskAccount object using the data inside the encrypted and then
     * Base64 encoded string.
     *
     * @param key Key to use with the encryption algorithm.
     * @param info An String from which the account will be retrieved,
     *            must be encrypted and then Base64 encoded.
     * @return a ZendeskAccount object containing the information needed,
     *         NULL if the input was null or something failed during the process.
     */
    static ZendeskAccount extractFromEncryptedPayload(String key, String info) {
        if (info == null || key == null) {
            return null;
        }

        ZendeskAccount zendeskAccount = null;
        // Any failure in decoding, decryption or mapping, including a wrong key, returns null
        // instead of throwing.
        try {
            Serializable deserializedAccountInfo = Base64Parser.parseFromBase64(info, Serializable.class);
            Map<String, String> accountMap = MapCipher.decrypt(key, deserializedAccountInfo);
            zendeskAccount = AccountDataBuilder.buildFromAccountPayload(accountMap, PAYLOAD_KEYS_CARRIER);
        } catch (Exception e) {
            // NOP
            // No trace will be added, this provided string was probably not valid.
        }

        return zendeskAccount;
    }
}
