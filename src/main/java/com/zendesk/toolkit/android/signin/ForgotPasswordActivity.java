/*
 * Opens the forgot-password page for a subdomain, trying three ways in order: a Custom Tab through
 * ChromeCustomTabsManager, then any app that handles an ACTION_VIEW of the URL, then this
 * activity, which loads the URL into an in-app WebView. The static show delegates to the
 * Companion, which builds the URL from a string resource and stops at the first way that succeeds.
 * When started, the activity reads the URL from the intent extra and sets up a toolbar with an up
 * button. The back key steps through WebView history before the activity closes.
 */
package com.zendesk.toolkit.android.signin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Activity that forwards the user to display the Zendesk forgot password page.
 * Tries Chrome Custom Tabs first, then the device's default browser, if available.
 * If no browser is available, displays a WebView containing
 * the forgot password page.
 */
public final class ForgotPasswordActivity extends AppCompatActivity {
    /**
     * Extra key through which showUsingWebView hands the URL to onCreate, so both sides must use
     * this same key.
     */
    private static final String URL_EXTRA_KEY = "url_extra_key";
    private WebView webView;

    public static final Companion Companion = new Companion();
    
    public static final void show(final Context context, final String subdomainUrl) {
        Companion.show(context, subdomainUrl);
    }

    public static final class Companion {
        private Companion() {
        }

        private final boolean showUsingCustomTabs(final Context context, final String url) {
            boolean used = false;
            // A null logger makes the manager fall back to DummyErrorLogger. A new manager is made
            // on each call, so the browser package is detected again every time.
            final ChromeCustomTabsManager chromeCustomTabsManager = new ChromeCustomTabsManager(context, null);

            // open returns false when no Custom Tabs browser was chosen or the URL is empty, which
            // sends show on to the default browser.
            if (chromeCustomTabsManager.open(url)) {
                used = true;
            }

            return used;
        }

        private final boolean showUsingDefaultBrowser(final Context context, final String url) {
            boolean used = false;
            final Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setData(Uri.parse(url));

            final PackageManager manager = context.getPackageManager();
            // Checking resolveActivity first keeps startActivity from throwing
            // ActivityNotFoundException when no app handles the URL.
            if (openIntent.resolveActivity(manager) != null) {
                context.startActivity(openIntent);
                used = true;
            }

            return used;
        }

        private final void showUsingWebView(final Context context, final String url) {
            // Explicit intent to this activity. It is the last resort and has no failure check of
            // its own.
            final Intent intent = new Intent(context, ForgotPasswordActivity.class);
            intent.putExtra(URL_EXTRA_KEY, url);
            context.startActivity(intent);
        }

        public final void show(final Context context, final String subdomainUrl) {
            // The subdomain is formatted into the string resource, so the resource must take one
            // format argument.
            final String url = context.getString(R.string.toolkit_android_signin_url_forgot_password, subdomainUrl);

            // Show using Chrome Custom Tabs if possible.
            if (showUsingCustomTabs(context, url)) {
                return;
            }

            // If there is no Web Browser to handle it, use WebView.
            if (showUsingDefaultBrowser(context, url)) {
                return;
            }
            showUsingWebView(context, url);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private final WebView buildWebView() {
        WebView view = this.findViewById(R.id.forgot_password_webview);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in the same WebView keeps navigation inside this activity,
                // and returning true marks the load as handled.
                view.loadUrl(url);
                return true;
            }
        });
        return view;
    }

    private final void initToolbar() {
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.forgot_password_toolbar));
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(null);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toolkit_android_signin_activity_forgot_password);
        this.initToolbar();
        this.webView = this.buildWebView();
        // onCreate relies on the URL extra put in by showUsingWebView.
        this.webView.loadUrl(this.getIntent().getStringExtra(URL_EXTRA_KEY));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the WebView has history, back goes to the previous page. Only on the first
            // page does the default handling close the activity.
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up calls onBackPressed directly, which does not pass through onKeyDown, so it leaves
        // without stepping back through WebView history.
        this.onBackPressed();
        return true;
    }
}
