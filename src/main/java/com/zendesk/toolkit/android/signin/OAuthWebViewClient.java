/*
 * WebViewClient for the sign-in web view that is also its own OAuthClientSettings. It derives the
 * base authentication URL from the configured OAuth scheme and a Client-Identifier header from the
 * client id. Page, navigation and HTTP auth events are handed to an OAuthViewClientDelegate.
 */
package com.zendesk.toolkit.android.signin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class OAuthWebViewClient extends WebViewClient implements OAuthClientSettings {

    private static final String HEADER_KEY_CLIENT_IDENTIFIER = "Client-Identifier";
    private static final String ZENDESK_BASE_AUTHENTICATION_URL_FORMAT = "%s://authenticate";

    private final OAuthViewClientDelegate webViewClientDelegate;

    private final AppConfiguration appConfiguration;

    OAuthWebViewClient(AppConfiguration appConfiguration) {
        // Must be assigned before the delegate is built, because the delegate constructor calls
        // getOAuthBaseUrl and getRequestHeaders on this object.
        this.appConfiguration = appConfiguration;
        this.webViewClientDelegate = new OAuthViewClientDelegate(this, this);
    }

    private String buildBaseAuthenticationUrl(AppConfiguration configuration) {
        return String.format(Locale.ENGLISH, ZENDESK_BASE_AUTHENTICATION_URL_FORMAT, configuration.getOAuthScheme());
    }

    /**
     * Builds a new map on each call, holding only Client-Identifier.
     */
    private Map<String, String> buildHeaders(AppConfiguration configuration) {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_KEY_CLIENT_IDENTIFIER, configuration.getClientId());
        return headers;
    }

    @Override
    public String getOAuthBaseUrl() {
        return buildBaseAuthenticationUrl(appConfiguration);
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return buildHeaders(appConfiguration);
    }

    /**
     * The delegate also calls this directly for result URLs, so those reach the listener without
     * being loaded.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webViewClientDelegate.onPageFinished(url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        webViewClientDelegate.onReceivedHttpAuthRequest(handler, host, realm);
    }

    void setWebViewClientListener(OAuthWebViewClientListener oAuthWebViewClientListener) {
        webViewClientDelegate.setClientListener(oAuthWebViewClientListener);
    }

    /**
     * The newer overload receives a WebResourceRequest. Both overloads reduce it to the URL string
     * and share the delegate's logic.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return webViewClientDelegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return webViewClientDelegate.shouldOverrideUrlLoading(webView, url);
    }
}
