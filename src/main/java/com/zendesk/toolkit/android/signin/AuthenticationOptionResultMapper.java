/*
 * Turns a Retrofit account-lookup response into an AuthenticationOptionResult. A successful
 * response with a body is reduced to one preferred login option: the agent logins are sorted by
 * provider priority, the first one sets the provider and URL, and the presence of any Zendesk
 * login sets the bypass flag. Failed or null responses are classified by HTTP status, with 403
 * bodies refined through their server error code.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.enums.LoginType;
import com.zendesk.api2.model.lookup.AccountLookup;
import com.zendesk.api2.model.lookup.LoginOption;
import com.zendesk.api2.util.SubdomainUtil;
import com.zendesk.util.CollectionUtils;
import com.zendesk.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Response;

final class AuthenticationOptionResultMapper {

    private static final String MOBILE_ACCESS_DISABLED = "MobileAccessDisabled";
    private static final String SUPPORT_PRODUCT_INACTIVE = "SupportProductInactive";
    private static final String IPADDRESS_REJECTED = "IPAddressRejected";

    private AuthenticationOptionResultMapper() {}

    /**
     * Maps a server error code string to a specific forbidden reason, returning defaultValue for
     * unknown codes; the only caller checks error for null first, since switching on a null string
     * would throw.
     */
    private static AuthenticationOptionResultType buildAuthenticationOptionErrorType(String error, AuthenticationOptionResultType defaultValue) {
        switch(error) {
            case IPADDRESS_REJECTED:
                return AuthenticationOptionResultType.IP_REJECTED;
            case MOBILE_ACCESS_DISABLED:
                return AuthenticationOptionResultType.MOBILE_ACCESS_BLOCKED;
            case SUPPORT_PRODUCT_INACTIVE:
                return AuthenticationOptionResultType.SUPPORT_PRODUCT_INACTIVE;
            default:
                return defaultValue;
        }
    }

    private static AuthenticationOptionResult buildForError(Response<AccountLookup> response) {
        if (response == null) {
            return new AuthenticationOptionResult(AuthenticationOptionResultType.ERROR, null);
        }

        // Status mapping: 403 becomes ACCESS_FORBIDDEN or a finer reason, 404 becomes
        // SUBDOMAIN_NOT_FOUND, and anything else, including 500, becomes ERROR.
        int statusCode = response.code();
        switch (statusCode) {
            case 403:
                ServerError serverError = ServerErrorBuilder.getInstance().buildServerError(response);
                if (serverError != null && serverError.error != null) {
                    // For example an error of MobileAccessDisabled yields MOBILE_ACCESS_BLOCKED,
                    // while an unrecognised code falls back to ACCESS_FORBIDDEN.
                    AuthenticationOptionResultType errorType = buildAuthenticationOptionErrorType(serverError.error, AuthenticationOptionResultType.ACCESS_FORBIDDEN);
                    return new AuthenticationOptionResult(errorType, null);
                }

                return new AuthenticationOptionResult(AuthenticationOptionResultType.ACCESS_FORBIDDEN, null);
            case 404:
                return new AuthenticationOptionResult(AuthenticationOptionResultType.SUBDOMAIN_NOT_FOUND, null);
            default:
                return new AuthenticationOptionResult(AuthenticationOptionResultType.ERROR, null);
        }
    }

    private static AuthenticationOptionResult buildForSuccess(AccountLookup body) {
        if (body == null) {
            // A successful status with no body, or with no agent logins, is reported as a generic
            // ERROR through the null-response path.
            return buildForError(null);
        }

        List<LoginOption> loginOptions = buildLoginOptions(body);

        if (loginOptions.isEmpty()) {
            return buildForError(null);
        }

        // After sorting, index 0 holds the highest-priority option, so it alone decides the
        // provider and URL.
        LoginOption mainLoginOption = loginOptions.get(0);

        AuthenticationProvider provider = getLoginProvider(mainLoginOption.getService());
        String authenticationUrl = getAuthenticationUrl(mainLoginOption);
        // Subdomain comes from the URL in the lookup body, with its HTTP prefix removed by
        // SubdomainUtil.
        String subdomain = SubdomainUtil.removeHttpPrefixFromUrl(body.getUrl());

        boolean canBeBypassedByZendeskCredentials = AuthenticationOptionResultMapper.canBeBypassedByZendeskCredentials(loginOptions);

        AuthenticationOption authenticationOption = new AuthenticationOption(subdomain, provider, authenticationUrl, canBeBypassedByZendeskCredentials);

        return new AuthenticationOptionResult(AuthenticationOptionResultType.SUCCESS, authenticationOption);
    }

    private static List<LoginOption> buildLoginOptions(AccountLookup body) {
        // The agent logins list is sorted with Collections.sort, which is stable, so options of
        // equal priority keep their server order.
        List<LoginOption> loginOptions = body.getAgentLogins();
        if (CollectionUtils.isEmpty(loginOptions)) {
            return Collections.emptyList();
        }
        Collections.sort(loginOptions, new LoginOptionComparator());

        return loginOptions;
    }

    /**
     * Returns true if any option, not only the main one, is a ZENDESK login; the scan direction
     * does not change the answer.
     */
    private static boolean canBeBypassedByZendeskCredentials(List<LoginOption> loginOptions) {
        for (int i = loginOptions.size() - 1; i >= 0; i--) {
            LoginOption loginOption = loginOptions.get(i);
            if (loginOption.getService() == LoginType.ZENDESK) {
                return true;
            }
        }
        return false;
    }

    private static String getAuthenticationUrl(LoginOption loginOption) {
        if (loginOption == null) {
            return null;
        }

        // Prefers the Zendesk URL and falls back to the generic URL when that is null or empty;
        // the result is null if both are missing.
        String authenticationUrl = loginOption.getZendeskUrl();

        if (!StringUtils.hasLength(authenticationUrl)) {
           authenticationUrl = loginOption.getUrl();
        }
        return authenticationUrl;
    }

    private static AuthenticationProvider getLoginProvider(LoginType loginType) {

        // A missing login type, and any type not listed below, is treated as a plain Zendesk
        // login.
        if (loginType == null) {
            return AuthenticationProvider.ZENDESK;
        }

        switch (loginType) {
            case GOOGLE:
                return AuthenticationProvider.GOOGLE;
            case OFFICE_365:
                return AuthenticationProvider.OFFICE_365;
            case REMOTE:
                return AuthenticationProvider.SSO_PROVIDER;
            default:
                return AuthenticationProvider.ZENDESK;
        }
    }

    static AuthenticationOptionResult mapFromAccountLookupResponse (Response<AccountLookup> response) {

        // A non-2xx response goes to status mapping even when it has a body; a null response
        // becomes ERROR.
        if (response != null && response.isSuccessful()) {
            return buildForSuccess(response.body());
        }

        return buildForError(response);
    }

    /**
     * Orders login options REMOTE, GOOGLE, OFFICE_365, ZENDESK, with a negative result meaning lhs
     * comes first. Example: [ZENDESK, GOOGLE, REMOTE] sorts to [REMOTE, GOOGLE, ZENDESK], so the
     * main option maps to SSO_PROVIDER and bypass is true because a ZENDESK entry remains.
     */
    private static class LoginOptionComparator implements Comparator<LoginOption> {

        private static final int FIRST_AUTH_TYPE_HAS_PRIORITY = -1;
        private static final int AUTH_TYPES_HAVE_SAME_PRIORITY = 0;
        private static final int SECOND_AUTH_TYPE_HAS_PRIORITY = 1;

        @Override
        public int compare(LoginOption lhs, LoginOption rhs) {

            LoginType lhsLoginType = lhs.getService();
            LoginType rhsLoginType = rhs.getService();

            // Equal types compare as equal so the stable sort keeps their relative order.
            if (lhsLoginType.equals(rhsLoginType)) {
                return AUTH_TYPES_HAVE_SAME_PRIORITY;
            }

            switch (lhsLoginType) {
                case REMOTE:
                    return FIRST_AUTH_TYPE_HAS_PRIORITY;
                case ZENDESK:
                    if (rhsLoginType == LoginType.REMOTE || rhsLoginType == LoginType.GOOGLE
                            || rhsLoginType == LoginType.OFFICE_365) {
                        return SECOND_AUTH_TYPE_HAS_PRIORITY;
                    }
                    return FIRST_AUTH_TYPE_HAS_PRIORITY;
                case GOOGLE:
                    if (rhsLoginType == LoginType.REMOTE) {
                        return SECOND_AUTH_TYPE_HAS_PRIORITY;
                    }
                    return FIRST_AUTH_TYPE_HAS_PRIORITY;
                case OFFICE_365:
                    if (rhsLoginType == LoginType.REMOTE || rhsLoginType == LoginType.GOOGLE) {
                        return SECOND_AUTH_TYPE_HAS_PRIORITY;
                    }
                    return FIRST_AUTH_TYPE_HAS_PRIORITY;
                // Any other login type keeps the options in their current order.
                default:
                    return AUTH_TYPES_HAVE_SAME_PRIORITY;
            }
        }
    }
}
