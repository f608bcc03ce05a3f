/*
 * Parses the redirect URL the OAuth web view lands on into an OAuthResult. Values are read from
 * the query, or from the fragment when the query has no token. Any error parameter gives an
 * invalid result.
 */
package com.zendesk.toolkit.android.signin;

import android.net.Uri;

/**
 * Reads the OAuth redirect URL ("&lt;scheme&gt;://authenticate?access_token=..&amp;account_id=..
 * &amp;user_id=..&amp;user_role=..&amp;email=.."; the values may also come in the fragment).
 */
final class OAuthResultMapper {
    private static final String PARAM_ERROR = "error";
    private static final String PARAM_ACCESS_TOKEN = "access_token";
    private static final String PARAM_ACCOUNT_ID = "account_id";
    private static final String PARAM_USER_ID = "user_id";
    private static final String PARAM_USER_ROLE = "user_role";
    private static final String PARAM_EMAIL = "email";

    private OAuthResultMapper() {
    }

    /**
     * An invalid result for a missing URL, an error answer or a URL without a token.
     */
    static OAuthResult mapFromResultUrl(String resultUrl) {
        if (resultUrl == null) {
            return OAuthResult.invalid();
        }
        Uri uri = Uri.parse(resultUrl);
        // Only used when the query lacks access_token; a token in the query makes the fragment be
        // ignored.
        if (uri.getEncodedFragment() != null && uri.getQueryParameter(PARAM_ACCESS_TOKEN) == null) {
            // Values sent in the fragment are read as a query.
            uri = Uri.parse("x://x?" + uri.getEncodedFragment());
        }
        // Checked after the fragment swap, so an error sent in either place gives an invalid
        // result.
        if (uri.getQueryParameter(PARAM_ERROR) != null) {
            return OAuthResult.invalid();
        }
        // Values come back URL-decoded. If access_token is absent, the result is still complete,
        // but with a null token, so isValid() is false.
        return OAuthResult.complete(
                uri.getQueryParameter(PARAM_EMAIL),
                uri.getQueryParameter(PARAM_ACCESS_TOKEN),
                uri.getQueryParameter(PARAM_ACCOUNT_ID),
                uri.getQueryParameter(PARAM_USER_ID),
                uri.getQueryParameter(PARAM_USER_ROLE));
    }
}
