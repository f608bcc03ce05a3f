/*
 * Shows the privacy policy page whose address is held in a string resource. The static show entry
 * point first hands the address to any app that can view it. Only when no app resolves does it
 * start this activity, which loads the same address into a JavaScript-enabled WebView and lets the
 * back key walk through the page history.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendesk.toolkit.android.signin.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * A resource ID, not the address; it is resolved with getString against whichever Context is
     * at hand.
     */
    private static final int PRIVACY_POLICY_URL = R.string.toolkit_android_signin_url_policy_privacy;

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    private WebView buildWebView() {
        final WebView webView = findViewById(R.id.privacy_policy_webview);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps followed links inside this
                // WebView instead of sending them to another app.
                view.loadUrl(url);
                return true;
            }
        });

        return webView;
    }

    private void initToolbar() {
        final Toolbar toolbar = findViewById(R.id.privacy_policy_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void loadPrivacyPolicyUrl() {
        final String url = getString(PRIVACY_POLICY_URL);
        webView.loadUrl(url);
    }

    public static void show(Context context) {
        // A null context is ignored silently, so nothing is shown.
        if (context == null) {
            return;
        }

        if (showUsingTheDefaultBrowser(context)) {
            return;
        }

        showUsingTheWebView(context);
    }

    private static boolean showUsingTheDefaultBrowser(Context context) {
        final String privacyPolicyUrl = context.getString(PRIVACY_POLICY_URL);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(privacyPolicyUrl));

        // resolveActivity returns null when no installed app handles a VIEW intent for this URI,
        // which is the case that falls back to the in-app WebView.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    private static void showUsingTheWebView(Context context) {
        final Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The layout must be set first, because initToolbar and buildWebView look their views up
        // in it, and webView must be assigned before loadPrivacyPolicyUrl uses it.
        setContentView(R.layout.toolkit_android_signin_activity_privacy_policy);

        initToolbar();

        webView = buildWebView();
        loadPrivacyPolicyUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Use hardware back button to navigate back in the hierarchy
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back steps through the WebView history first; on the first page it falls through to
            // the default key handling.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls onBackPressed directly, which does not pass through onKeyDown, so the up arrow leaves
     * the page instead of stepping back in the WebView history.
     */
    @Override
    public boolean onSupportNavigateUp() {
        //Use back button on toolbar to navigate back in the hierarchy
        onBackPressed();
        return true;
    }
}
