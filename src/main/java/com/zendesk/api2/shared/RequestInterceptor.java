/*
 * An OkHttp interceptor rewrites every outgoing request. It adds a shared set of headers: a user
 * agent, a JSON Accept header, and any extra headers that callers register. It appends the current
 * locale as a query parameter. After the response arrives, it reports 401, 403 and 450 responses
 * to the authentication handler held by AuthenticationManager. getInstance hands out one
 * process-wide instance, so headers, user agent and locale set on it apply to every request it
 * intercepts afterwards.
 */
package com.zendesk.api2.shared;

import com.zendesk.api2.rx.AuthenticationManager;
import com.zendesk.util.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String ACCEPT_HEADER = "Accept";
    private static final String APPLICATION_JSON_HEADER = "application/json";
    private static final String LOCALE_QUERY_PARAM = "locale";

    private static final String DEFAULT_USER_AGENT = "Zendesk for Java";

    private static RequestInterceptor instance;

    /**
     * The map is synchronized because callers may add headers while intercept iterates over it;
     * the iteration still needs the explicit lock below.
     */
    private Map<String, String> headerMap = Collections.synchronizedMap(new HashMap<String, String>());
    private String userAgent;
    /**
     * The locale is taken from the JVM default when the object is constructed; later changes to
     * the default are not seen unless setLocale is called.
     */
    private Locale currentLocale = Locale.getDefault();

    public static RequestInterceptor getInstance() {
        if (instance == null) {
            instance = new RequestInterceptor();
        }
        return instance;
    }

    private RequestInterceptor() {
    }

    /**
     * Returns true only for the three codes 401, 403 and 450; any other code, including other 4xx
     * codes, leaves the response alone.
     */
    private boolean isHttpAccessError(int errorCode) {
        final boolean unAuthorized = errorCode == 401;
        final boolean forbidden = errorCode == 403;
        final boolean clientAccessBlocked = errorCode == 450;
        return unAuthorized || forbidden || clientAccessBlocked;
    }

    /**
     * A null or empty map is ignored. An entry whose key already exists replaces the old value,
     * and every entry stays in place for all later requests.
     */
    public void addAdditionalRequestHeaders(Map<String, String> additionalHeaders) {
        if (additionalHeaders != null && additionalHeaders.size() > 0) {
            headerMap.putAll(additionalHeaders);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // we add the common headers here to prevent duplicates below.
        headerMap.put(USER_AGENT_HEADER, StringUtils.hasLength(userAgent) ? userAgent : DEFAULT_USER_AGENT);
        // Both headers are rewritten on every call, so a User-Agent or Accept value passed to
        // addAdditionalRequestHeaders is overwritten. A null or empty userAgent falls back to the
        // default.
        headerMap.put(ACCEPT_HEADER, APPLICATION_JSON_HEADER);

        Request original = chain.request();

        Request.Builder requestBuilder = original.newBuilder();

        // Add any headers:
        synchronized (headerMap) {
            for (String key : headerMap.keySet()) {
                requestBuilder.addHeader(key, headerMap.get(key));
            }
        }

        // Add the locale param:
        HttpUrl url = original.url().newBuilder()
                .addQueryParameter(LOCALE_QUERY_PARAM, currentLocale.toLanguageTag())
                .build();

        // toLanguageTag turns Locale.US into "en-US", which gives ?locale=en-US. addQueryParameter
        // appends, so a locale parameter already in the URL stays alongside the new one.
        requestBuilder.url(url);

        Request request = requestBuilder.build();
        Response response = chain.proceed(request);

        // handle 401/403/450 error:
        if (isHttpAccessError(response.code())) {
            // The response is still returned to the caller unchanged; handleError only notifies.
            handleError(response);
        }

        return response;
    }

    /**
     * The response body goes to the handler's authenticationFailure only when a handler is set and
     * checkRequestForAuthErrors accepts the request URL. A null response does nothing.
     */
    void handleError(Response response) {
        if (response != null) {
            AuthenticationManager authenticationManager = AuthenticationManager.INSTANCE;
            if (authenticationManager.getAuthenticationHandler() != null &&
                    authenticationManager.getAuthenticationHandler().checkRequestForAuthErrors(response.request().url())) {
                authenticationManager.getAuthenticationHandler().authenticationFailure(response.body());
            }
        }
    }

    /**
     * The new locale takes effect on the next intercepted request.
     */
    public void setLocale(Locale currentLocale) {
        this.currentLocale = currentLocale;
    }

    /**
     * A null or empty value makes intercept send the default user agent.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

}
