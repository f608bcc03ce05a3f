/*
 * Builds an ApplicationToken from a subdomain and a JWE token, or a token built from nulls when
 * either is missing.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.util.StringUtils;

final class ApplicationTokenMapper {

    private ApplicationTokenMapper() {
    }

    static ApplicationToken mapFromJweToken(String subdomain, JweToken jweToken) {
        // A null JweToken, an empty token or an empty subdomain all lead here, and isValid then
        // reports false.
        if (jweToken == null || StringUtils.isEmpty(jweToken.getToken()) || StringUtils.isEmpty(subdomain)) {
            return new ApplicationToken(null, null);
        }
        return new ApplicationToken(subdomain, jweToken.getToken());
    }
}
