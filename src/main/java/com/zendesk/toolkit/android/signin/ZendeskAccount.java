/*
 * Account record with six final string fields, each passed through StringUtils.ensureEmpty at
 * construction. isValid requires every field to have length, and PreferencesAccountStore.clear and
 * SaveValidAccountAction rely on that check. The public build factory strips an http prefix from
 * the subdomain; the package-private constructor and emptyAccount do not.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.util.SubdomainUtil;
import com.zendesk.util.StringUtils;

public class ZendeskAccount {
    private final String accountId;
    private final String userId;
    private final String email;
    private final String subdomain;
    private final String role;
    private final String authenticationToken;

    ZendeskAccount(String accountId, String userId, String email,
                          String subdomain, String role, String authenticationToken) {
        this.accountId = StringUtils.ensureEmpty(accountId);
        this.userId = StringUtils.ensureEmpty(userId);
        this.email = StringUtils.ensureEmpty(email);
        this.subdomain = StringUtils.ensureEmpty(subdomain);
        this.role = StringUtils.ensureEmpty(role);
        this.authenticationToken = StringUtils.ensureEmpty(authenticationToken);
    }

    public static ZendeskAccount build(String accountId, String userId, String email,
                                       String subdomain, String role, String authenticationToken) {
        // Only this factory strips the prefix, so package code calling the constructor directly
        // must pass a subdomain that is already clean.
        subdomain = SubdomainUtil.removeHttpPrefixFromUrl(subdomain);
        return new ZendeskAccount(accountId, userId, email, subdomain, role, authenticationToken);
    }

    /**
     * Builds an account from six null inputs.
     */
    static ZendeskAccount emptyAccount() {
        return new ZendeskAccount(null, null, null, null, null, null);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * All six fields must have length. An account missing any one of them, for example an empty
     * role, is neither saved by SaveValidAccountAction nor removed by
     * PreferencesAccountStore.clear.
     */
    public boolean isValid() {
        return StringUtils.hasLength(accountId)
                && StringUtils.hasLength(userId)
                && StringUtils.hasLength(email)
                && StringUtils.hasLength(subdomain)
                && StringUtils.hasLength(role)
                && StringUtils.hasLength(authenticationToken);
    }

    @Override
    public String toString() {
        return "ZendeskAccount {" +
                "accountId=" + accountId + ", " +
                "userId=" + userId + ", " +
                "email=" + email + ", " +
                "subdomain=" + subdomain + ", " +
                "role=" + role + ", " +
                "authenticationToken=" + authenticationToken +
                "}";
    }
}
