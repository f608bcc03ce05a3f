package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.util.SubdomainUtil;
import com.zendesk.logger.Logger;

import retrofit2.Response;

final class ZendeskAccountMapper {
    private static final String TAG = "ZendeskAccountMapper";

    private ZendeskAccountMapper() {
    }

    /**
     * Builds the account from the response; the username becomes the email, and the subdomain has
     * any http prefix removed.
     */
    private static ZendeskAccount buildAuthenticationModel(final String subdomain, final Authentication authResponse) {
        return new ZendeskAccount(
                authResponse.getAccountId(),
                authResponse.getUserId(),
                authResponse.getUsername(),
                SubdomainUtil.removeHttpPrefixFromUrl(subdomain),
                authResponse.getUserRole(),
                authResponse.getAccessToken());
    }

    private static boolean isValidResponse(Response response) {
        // Only a 200 response is accepted; any other code, including a different 2xx code, is
        // rejected.
        return response != null && response.code() == 200;
    }

    private static boolean isValidRole(Authentication authResponse) {
        return UserRoleValidator.isValidRole(authResponse.getUserRole());
    }

    /**
     * Returns null unless the response is 200 and the role is agent or admin. The role check reads
     * the body, so a null body fails when the response is 200.
     */
    private static ZendeskAccount map(String subdomain, Response response, Authentication authResponse) {
        // Check the response code and right role for security
        if (!isValidResponse(response)) {
            Logger.d(TAG, "Invalid response");
            return null;
        }
        if (!isValidRole(authResponse)) {
            Logger.d(TAG, "Invalid role");
            return null;
        }
        // map the response model to our model
        return buildAuthenticationModel(subdomain, authResponse);
    }

    /**
     * Maps a response to an optional zendesk account model.
     *
     * @param subdomain The user's subdomain
     * @param response The raw authentication response
     * @return An optional account being either present or not depending on if mapping and data validation rules have been fulfilled
     */
    static ZendeskAccount mapFromAuthentication(String subdomain, Response<Authentication> response) {
        final Authentication authResponse = response.body();

        return map(subdomain, response, authResponse);
    }

    static ZendeskAccount mapFromAuthenticationWrapper(String subdomain, Response<AuthenticationWrapper> response) {
        // A null wrapper body becomes a null authentication before the checks in map() run.
        final Authentication authResponse = response.body() == null ? null : response.body().getAuthentication();

        return map(subdomain, response, authResponse);
    }

    /**
     * Returns null for a null subdomain or result, an invalid or incomplete OAuth result, or a
     * role other than agent or admin. Unlike the other mappers, it keeps the subdomain unchanged.
     */
    static ZendeskAccount mapFromOAuthResult(final String subdomain, final OAuthResult result) {
        if (subdomain == null || result == null || !result.isValid() || !result.isOAuthComplete() ||
                !UserRoleValidator.isValidRole(result.getUserRole())) {
            return null;
        }

        return new ZendeskAccount(
                result.getAccountId(),
                result.getUserId(),
                result.getEmail(),
                subdomain,
                result.getUserRole(),
                result.getAccessToken());
    }
}
