/*
 * A WebView that can only be built with an AppConfiguration, which installs an OAuthWebViewClient.
 * setUserAgent prefixes the user agent and also sets form, script and storage options.
 * setWebViewClientListener forwards to that client.
 */
package com.zendesk.toolkit.android.signin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class OAuthWebView extends WebView {

    private OAuthWebViewClient webViewClient;

    /**
     * The platform-style constructors are private, so every instance goes through init and
     * webViewClient is never null.
     */
    private OAuthWebView(Context context) {
        super(context);
    }

    private OAuthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OAuthWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OAuthWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private OAuthWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public OAuthWebView(Context context, AppConfiguration appConfiguration) {
        super(context);
        init(appConfiguration);
    }

    private void init(AppConfiguration appConfiguration) {
        webViewClient = new OAuthWebViewClient(appConfiguration);
        setWebViewClient(webViewClient);
    }

    void setUserAgent(String customUserAgent) {
        WebSettings webSettings = getSettings();

        // The custom agent goes first: for custom X and default Y the result is "X Y".
        String userAgent = String.format("%s %s", customUserAgent, webSettings.getUserAgentString());
        webSettings.setUserAgentString(userAgent);

        // Password and form-data saving are off, and JavaScript and DOM storage are on. These
        // settings are set only in this method, so they take effect when setUserAgent is called.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    void setWebViewClientListener(OAuthWebViewClientListener oAuthWebViewClientListener) {
        webViewClient.setWebViewClientListener(oAuthWebViewClientListener);
    }

}
