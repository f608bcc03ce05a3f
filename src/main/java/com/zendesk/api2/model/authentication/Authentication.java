/*
 * Gson fills these fields from the sign-in response body. There are no setters, and keys map from
 * snake_case names, such as access_token, through the client's naming policy.
 */
package com.zendesk.api2.model.authentication;

/**
 * The OAuth token of a signed-in agent, as the sign-in endpoints return it.
 */
public class Authentication {
    private String accessToken;
    private String accountId;
    private String userId;
    private String userRole;
    private String username;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getUsername() {
        return username;
    }
}
