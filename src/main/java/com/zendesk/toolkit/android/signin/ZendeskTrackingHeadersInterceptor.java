/*
 * OkHttp interceptor that stamps each outgoing request with four tracking headers before passing
 * it down the chain. Two headers are fixed (the sign-in toolkit client id and a version literal),
 * and two come from the constructor: the integration id, prefixed with the apps path, and the
 * integration version.
 */
package com.zendesk.toolkit.android.signin;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class ZendeskTrackingHeadersInterceptor implements Interceptor {

    private static final String HEADER_NAME_CLIENT_ID = "X-Zendesk-Client";
    private static final String HEADER_NAME_CLIENT_VERSION = "X-Zendesk-Client-Version";
    private static final String HEADER_NAME_INTEGRATION_ID = "X-Zendesk-Integration";
    private static final String HEADER_NAME_INTEGRATION_VERSION = "X-Zendesk-Integration-Version";
    private static final String HEADER_VALUE_CLIENT_ID = "mobile/android/toolkit/signin";
    /**
     * Joined to the integration id in the constructor; an id of "support" gives
     * "mobile/android/apps/support".
     */
    private static final String HEADER_VALUE_PREFIX_INTEGRATION_ID = "mobile/android/apps/";

    private final String integrationName;
    private final String integrationVersion;

    ZendeskTrackingHeadersInterceptor(String integrationId, String integrationVersion) {
        this.integrationName = HEADER_VALUE_PREFIX_INTEGRATION_ID + integrationId;
        this.integrationVersion = integrationVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // header() replaces any existing value with the same name, so a request that already
        // carries one of these headers ends up with only the value set here. The client version is
        // the fixed literal, not a constructor argument.
        return chain.proceed(
                request.newBuilder()
                        .header(HEADER_NAME_CLIENT_ID, HEADER_VALUE_CLIENT_ID)
                        .header(HEADER_NAME_CLIENT_VERSION, "4.3.0")
                        .header(HEADER_NAME_INTEGRATION_VERSION, integrationVersion)
                        .header(HEADER_NAME_INTEGRATION_ID, integrationName)
                        .build()
        );
    }
}
