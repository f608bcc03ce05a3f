package com.zendesk.toolkit.android.values;

import com.zendesk.util.StringUtils;

import java.util.Locale;

/**
 * Factory for the most common HttpHeaders such as "User-Agent" and "Authorization".
 */
public final class HttpHeaderFieldsFactory {
    public static final String FIELD_NAME_USER_AGENT = "User-Agent";
    public static final String FIELD_NAME_AUTHORIZATION = "Authorization";

    private static final String USER_AGENT_FORMAT = "Zendesk for Android/%s %s";
    private static final String BEARER_HEADER_VALUE = "Bearer %s";

    private HttpHeaderFieldsFactory() {
        // No instances. Static usages only
    }

    /**
     * Provides the value for the User-Agent header field.<br/>
     * User-Agent values adhere to the following pattern:<br/>
     *  "Zendesk for Android/{@code versionName} {@code clientIdentifier}"
     *
     * @param clientIdentifier the identifier of the client
     * @param versionName the version name of your app
     * @return the value for the User-Agent header field
     */
    public static String provideUserAgent(String clientIdentifier, String versionName) {
        // Version comes first in the header even though it is the second parameter: format
        // arguments follow the placeholder order, "Zendesk for Android/versionName
        // clientIdentifier". A fixed locale keeps the text independent of the device's locale
        // settings.
        return String.format(Locale.ENGLISH, USER_AGENT_FORMAT, versionName, clientIdentifier);
    }

    /**
     * Provides the value for the Authorization header field with "Bearer &lt;token&gt;" format
     *
     * @param tokenValue a token for authentication
     * @return the "Bearer &lt;token&gt;" authorization header field value
     */
    public static String provideAuthenticationBearer(String tokenValue) {
        // StringUtils.ensureEmpty is applied before formatting, so the format never receives the
        // raw token argument; the result is always "Bearer " followed by that value.
        String ensureToken = StringUtils.ensureEmpty(tokenValue);
        return String.format(Locale.US, BEARER_HEADER_VALUE, ensureToken);
    }
}
