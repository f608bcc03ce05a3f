/*
 * Holds the URL and auth-challenge logic for OAuthWebViewClient. URLs starting with the base
 * authentication URL are reported to the listener as results, and other navigations are reloaded
 * with the client's extra headers. HTTP auth challenges are wrapped in a CredentialsHandler. The
 * base URL and headers are read once, at construction.
 */
package com.zendesk.toolkit.android.signin;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * Delegates the business logic from {@link OAuthWebViewClient}
 */
class OAuthViewClientDelegate {
    private final WebViewClient webViewClient;
    private final String oAuthScheme;
    private final Map<String, String> requestHeaders;
    /**
     * May be null; while it is, result URLs and auth challenges are ignored.
     */
    private OAuthWebViewClientListener clientListener;

    OAuthViewClientDelegate(WebViewClient webViewClient, OAuthClientSettings oAuthClientSettings) {
        if (webViewClient == null) {
            throw new IllegalArgumentException("WebViewClient cannot be null");
        }
        if (oAuthClientSettings == null) {
            throw new IllegalArgumentException("OAuthClientSettings cannot be null");
        }
        this.webViewClient = webViewClient;
        oAuthScheme = oAuthClientSettings.getOAuthBaseUrl();
        requestHeaders = oAuthClientSettings.getRequestHeaders();
    }

    void onPageFinished(String url) {
        if (clientListener == null) {
            return;
        }
        if (url.startsWith(oAuthScheme)) {
            clientListener.onUrlWithZendeskScheme(url);
        }
    }

    void onReceivedHttpAuthRequest(final HttpAuthHandler handler, String host, String realm) {
        if (clientListener == null) {
            return;
        }
        // The wrapper hands the typed credentials to the platform handler's proceed.
        clientListener.onCredentialsRequired(host, realm, new OAuthWebViewClientListener.CredentialsHandler() {
            @Override
            public void send(String username, String password) {
                handler.proceed(username, password);
            }
        });
    }

    void setClientListener(OAuthWebViewClientListener clientListener) {
        this.clientListener = clientListener;
    }

    /**
     * Returns true in both branches, so the web view never loads a URL by itself. Result URLs are
     * not loaded but reported through onPageFinished, and other URLs are loaded again with the
     * request headers.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(oAuthScheme)) {
            // Force onPageFinished for URLs with the Zendesk authenticate scheme.
            webViewClient.onPageFinished(view, url);
            return true;
        } else {
            view.loadUrl(url, requestHeaders);
            return true;
        }
    }

}
