/*
 * Accepts a role only if it is non-null and, lowercased with Locale.US, equals "agent" or "admin";
 * so "Admin" passes and "end-user" or null fails.
 */
package com.zendesk.toolkit.android.signin;

import java.util.Arrays;
import java.util.Locale;

final class UserRoleValidator {
    private static final String[] VALID_ROLES = {"agent", "admin"};

    private UserRoleValidator() {
    }

    static boolean isValidRole(String accountRole) {
        return accountRole != null && Arrays.asList(VALID_ROLES).contains(accountRole.toLowerCase(Locale.US));
    }
}
