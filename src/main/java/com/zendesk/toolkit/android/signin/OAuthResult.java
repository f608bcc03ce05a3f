/*
 * Immutable value holding the outcome of an OAuth sign-in. The factories decide the kind: complete
 * carries the Zendesk token and account details, incomplete carries only email and token, and
 * invalid is empty. isValid checks that the fields needed for that kind are present.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.util.StringUtils;

/**
 * What an OAuth sign-in gave back. A complete result carries the Zendesk token of the agent; an
 * incomplete one (Google sign-in through Play Services) carries the Google account's email and ID
 * token, to be exchanged for a Zendesk token.
 */
class OAuthResult {
    private final boolean oAuthComplete;
    private final String email;
    private final String accessToken;
    private final String accountId;
    private final String userId;
    private final String userRole;

    /**
     * Private, so only the three factories below can create results.
     */
    private OAuthResult(boolean oAuthComplete, String email, String accessToken, String accountId,
                        String userId, String userRole) {
        this.oAuthComplete = oAuthComplete;
        this.email = email;
        this.accessToken = accessToken;
        this.accountId = accountId;
        this.userId = userId;
        this.userRole = userRole;
    }

    static OAuthResult complete(String email, String accessToken, String accountId, String userId, String userRole) {
        return new OAuthResult(true, email, accessToken, accountId, userId, userRole);
    }

    static OAuthResult incomplete(String email, String accessToken) {
        // Account id, user id and role stay null, because only a complete sign-in provides them.
        return new OAuthResult(false, email, accessToken, null, null, null);
    }

    /**
     * A result with nothing usable in it (failed or denied sign-in).
     */
    static OAuthResult invalid() {
        return new OAuthResult(false, null, null, null, null, null);
    }

    boolean isOAuthComplete() {
        return oAuthComplete;
    }

    /**
     * A complete result needs its token; an incomplete one also the email it is exchanged for.
     */
    boolean isValid() {
        if (!StringUtils.hasLength(accessToken)) {
            return false;
        }
        return oAuthComplete || StringUtils.hasLength(email);
    }

    String getEmail() {
        return email;
    }

    String getAccessToken() {
        return accessToken;
    }

    String getAccountId() {
        return accountId;
    }

    String getUserId() {
        return userId;
    }

    String getUserRole() {
        return userRole;
    }
}
