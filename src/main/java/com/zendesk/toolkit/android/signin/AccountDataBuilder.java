/*
 * Converts between a ZendeskAccount and the flat string forms used to store it: a display name
 * made from subdomain and email, and a string map whose key names come from the caller through
 * PayloadKeysHolder. buildAccountPayload and buildFromAccountPayload read and write the same six
 * keys, so a map written by one can be read by the other when both get the same holder.
 */
package com.zendesk.toolkit.android.signin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class AccountDataBuilder {

    /**
     * Carries the six map keys so callers choose the key names; writing and reading a payload must
     * use the same holder.
     */
    static class PayloadKeysHolder {
        final String accountIdKey;
        final String userIdKey;
        final String emailKey;
        final String subdomainKey;
        final String roleKey;
        final String authTokenKey;

        PayloadKeysHolder(String accountIdKey, String userIdKey, String emailKey, String subdomainKey, String roleKey, String authTokenKey) {
            this.accountIdKey = accountIdKey;
            this.userIdKey = userIdKey;
            this.emailKey = emailKey;
            this.subdomainKey = subdomainKey;
            this.roleKey = roleKey;
            this.authTokenKey = authTokenKey;
        }
    }

    private static final String ACCOUNT_NAME_FORMAT = "%s %s";

    /**
     * Only static helpers, so no instances are made.
     */
    private AccountDataBuilder() {
    }

    static String buildAccountName(String email, String subdomain) {
        return String.format(Locale.US, ACCOUNT_NAME_FORMAT, subdomain, email);
    }

    static Map<String, String> buildAccountPayload(ZendeskAccount account, PayloadKeysHolder payloadKeysHolder) {
        // HashMap accepts null values, so an account field that is null is stored as a null entry
        // rather than skipped.
        Map<String, String> payload = new HashMap<>();

        String accountId = account.getAccountId();
        String userId = account.getUserId();
        String email = account.getEmail();
        String subdomain = account.getSubdomain();
        String role = account.getRole();
        String authToken = account.getAuthenticationToken();

        // If two holder keys are equal, the later put overwrites the earlier, and that field is
        // lost on the way back.
        payload.put(payloadKeysHolder.accountIdKey, accountId);
        payload.put(payloadKeysHolder.userIdKey, userId);
        payload.put(payloadKeysHolder.emailKey, email);
        payload.put(payloadKeysHolder.subdomainKey, subdomain);
        payload.put(payloadKeysHolder.roleKey, role);
        payload.put(payloadKeysHolder.authTokenKey, authToken);

        return payload;
    }

    static ZendeskAccount buildFromAccountPayload(Map<String, String> accountPayload, PayloadKeysHolder payloadKeysHolder) {
        // A key absent from the map reads as null, so the rebuilt account gets null for that
        // field.
        String accountId = accountPayload.get(payloadKeysHolder.accountIdKey);
        String userId = accountPayload.get(payloadKeysHolder.userIdKey);
        String email = accountPayload.get(payloadKeysHolder.emailKey);
        String subdomain = accountPayload.get(payloadKeysHolder.subdomainKey);
        String role = accountPayload.get(payloadKeysHolder.roleKey);
        String authToken = accountPayload.get(payloadKeysHolder.authTokenKey);

        return new ZendeskAccount(accountId, userId, email, subdomain, role, authToken);
    }
}
