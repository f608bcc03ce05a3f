/*
 * Converts HTTP sign-in responses and OAuth results into AuthenticationResult values. Both
 * response entry points funnel into mapResponse, which branches on status code: 202 means a second
 * factor is needed, 200 is checked for an allowed user role, 400 extracts a description from the
 * JSON error body, and every other code is treated as wrong credentials.
 */
package com.zendesk.toolkit.android.signin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

import java.io.IOException;

import retrofit2.Response;

final class AuthenticationResultMapper {

    private static final String TAG = "AuthenticationResultMapper";
    /**
     * Response header holding the id that is passed on for the two-factor step.
     */
    private static final String HEADER_USER_ID = "User-Id";

    private AuthenticationResultMapper() {}

    static AuthenticationResult mapFromAuthenticationResponse(Response<Authentication> authenticationResponse) {
        Authentication authentication = authenticationResponse == null ? null : authenticationResponse.body();
        return mapResponse(authenticationResponse, null, authentication);
    }

    static AuthenticationResult mapFromAuthenticationWrapperResponse(Response<AuthenticationWrapper> authenticationWrapperResponse) {
        AuthenticationWrapper authenticationWrapper = authenticationWrapperResponse == null ? null : authenticationWrapperResponse.body();
        // Only the wrapper response carries a two-factor channel; the plain response passes a null
        // wrapper, so a 202 there looks up the channel for a null name.
        return mapResponse(authenticationWrapperResponse, authenticationWrapper, authenticationWrapper != null ? authenticationWrapperResponse.body().getAuthentication() : null);
    }

    private static AuthenticationResult mapResponse(Response response, AuthenticationWrapper authenticationWrapper, Authentication authentication) {

        if (response == null) {
            Logger.d(TAG, "Empty response");
            return AuthenticationResult.build(AuthenticationResultType.ERROR);
        }

        int statusCode = response.code();
        String errorMessage = null;

        // Example: a 202 with a channel name in the wrapper and a User-Id header gives
        // TWO_FACTOR_AUTHENTICATION with both values; a missing header leaves the id null.
        if (statusCode == 202) {
            Logger.d(TAG, "HTTP ACCEPTED -> Two factor authentication");

            String value = authenticationWrapper == null ? null : authenticationWrapper.getAuthenticationChannel();
            TwoFactorAuthenticationChannel twoFactorAuthenticationChannel = TwoFactorAuthenticationChannel.getAuthenticationChannelByName(value);

            String twoFactorAuthenticationId = response.headers().get(HEADER_USER_ID);

            return AuthenticationResult.buildForTwoFactorAuthentication(AuthenticationResultType.TWO_FACTOR_AUTHENTICATION, twoFactorAuthenticationChannel, twoFactorAuthenticationId);

        } else if (statusCode == 200) {
            Logger.d(TAG, "HTTP OK -> Valid response");

            // A 200 succeeds only when UserRoleValidator accepts the role; otherwise the result is
            // INVALID_ROLE.
            String userRole = authentication.getUserRole();
            if (UserRoleValidator.isValidRole(userRole)){
                return AuthenticationResult.build(AuthenticationResultType.SUCCESS);
            } else {
                return AuthenticationResult.build(AuthenticationResultType.INVALID_ROLE);
            }

        } else if (statusCode == 400) {
            // A failure reading the error body is only logged, so the result is still
            // BAD_REQUEST_ERROR with a null message.
            try {
                if (response.errorBody() != null) {
                    String rawResponse = response.errorBody().string();

                    JsonObject jsonObject = new Gson().fromJson(rawResponse, JsonObject.class);
                    // Only a top-level description field is used; without it the message stays
                    // null.
                    if (jsonObject.has("description")){
                        errorMessage = jsonObject.get("description").getAsString();
                    }
                }
            } catch (IOException e) {
                Logger.e(TAG, "Error processing the response errorBody", e);
            }

            Logger.d(TAG, "HTTP BAD REQUEST -> description: " + errorMessage);
            return AuthenticationResult.build(AuthenticationResultType.BAD_REQUEST_ERROR, errorMessage);

        } else {
            // Every other status, for example 401 or 500, is reported as WRONG_CREDENTIALS.
            Logger.d(TAG, "Invalid response");
            return AuthenticationResult.build(AuthenticationResultType.WRONG_CREDENTIALS);
        }
    }

    static AuthenticationResult mapFromOAuthResponse(OAuthResult oAuthResult) {

        AuthenticationResultType authenticationResultType;

        if (oAuthResult == null) {
            Logger.d(TAG, "Empty OAuthResult");
            authenticationResultType = AuthenticationResultType.ERROR;
        } else if (oAuthResult.isOAuthComplete() && oAuthResult.isValid()) {
            Logger.d(TAG, "OAuthResult is complete and valid");

            String userRole = oAuthResult.getUserRole();
            // A missing or empty role is accepted as SUCCESS; only a non-empty role is checked
            // against the validator.
            if (StringUtils.hasLength(userRole)) {
                if (UserRoleValidator.isValidRole(userRole)) {
                    authenticationResultType = AuthenticationResultType.SUCCESS;
                } else {
                    authenticationResultType = AuthenticationResultType.INVALID_ROLE;
                }
            } else {
                authenticationResultType = AuthenticationResultType.SUCCESS;
            }

        } else {
            Logger.d(TAG, "OAuthResult is invalid");
            authenticationResultType = AuthenticationResultType.ERROR;
        }
        return AuthenticationResult.build(authenticationResultType);
    }
}
