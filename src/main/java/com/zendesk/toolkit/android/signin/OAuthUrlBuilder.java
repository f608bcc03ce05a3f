/*
 * Builds a relative sign-in URL from a path plus device name, device identifier and client id
 * query parameters, which Uri.Builder percent-encodes.
 */
package com.zendesk.toolkit.android.signin;

import android.net.Uri;

import com.zendesk.util.StringUtils;

final class OAuthUrlBuilder {

    private static final String ZENDESK_DEVICE_NAME = "device[name]";
    private static final String ZENDESK_DEVICE_IDENTIFIER = "device[identifier]";
    private static final String ZENDESK_CLIENT_ID = "client_id";

    private OAuthUrlBuilder() {
    }

    static String build(AppConfiguration appConfiguration, String path, String deviceName, String deviceIdentifier) {
        // A null or empty path yields an empty string instead of a URL.
        if (!StringUtils.hasLength(path)) {
            return "";
        }

        String url = new Uri.Builder()
                .appendEncodedPath(path)
                .appendQueryParameter(ZENDESK_DEVICE_NAME, deviceName)
                .appendQueryParameter(ZENDESK_DEVICE_IDENTIFIER, deviceIdentifier)
                .appendQueryParameter(ZENDESK_CLIENT_ID, appConfiguration.getClientId())
                .toString();

        // Uri.Builder with no scheme puts a slash before the first path segment. For example, path
        // oauth/start gives /oauth/start?device%5Bname%5D=..., so the leading slash is cut to keep
        // the URL relative.
        if (url.startsWith("/")) {
            return url.substring(1, url.length());
        } else {
            return url;
        }
    }
}
