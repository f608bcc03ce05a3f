/*
 * Interface giving the OAuth web view its redirect URL prefix and its per-request headers.
 */
package com.zendesk.toolkit.android.signin;

import java.util.Map;

/**
 * What the OAuth web view client needs: the redirect URL prefix and the headers sent with each
 * page load.
 */
interface OAuthClientSettings {
    String getOAuthBaseUrl();

    Map<String, String> getRequestHeaders();
}
