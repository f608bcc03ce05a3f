/*
 * Replaces the WebView shadow's loading with a real HTTP fetch and a simple history, so tests see
 * WebViewClient callbacks in the order the javadoc gives. pages holds the loaded URLs in order,
 * and current indexes the one shown (-1 before any load). loadUrl and goBack both move current and
 * then call show. show posts onPageStarted, fetches on a new thread and records the title, then
 * posts the error, if any, followed by onPageFinished. getUrl and getTitle read the entry at
 * current.
 */
package com.zopim.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part that Robolectric leaves out: a web engine. loadUrl fetches the page over HTTP
 * off the main thread and tells the WebViewClient, on the main thread, that it started and then
 * finished (or failed); the page's title is its &lt;title&gt;. Each page loaded enters the
 * back/forward history (loading the shown page again does not), and goBack shows the previous one.
 * Only pages are loaded, no scripts or images. Given to a test with {@code @Config(shadows = …)}.
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {

    /**
     * The pattern is non-greedy with DOTALL, so it takes the first title element even when it
     * spans lines. It is case-insensitive, so an upper-case TITLE tag matches too.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @RealObject
    private WebView realView;
    /**
     * Bound to the main looper, so every posted callback runs only when the test runs that looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> pages = new ArrayList<>();
    private final Map<String, String> titles = new HashMap<>();
    /**
     * A value of -1 means nothing has been loaded yet; getUrl and getTitle then return null.
     */
    private int current = -1;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // Loading the URL already shown leaves the history as it is, but the page is still fetched
        // again.
        if (current < 0 || !pages.get(current).equals(url)) {
            // Drops forward entries before adding the new one. For example, with pages [a, b, c]
            // and current 0, loading d gives [a, d] with current 1.
            pages.subList(current + 1, pages.size()).clear();
            pages.add(url);
            current = pages.size() - 1;
        }
        show(url);
    }

    @Implementation
    @Override
    protected boolean canGoBack() {
        // Index 0 is the oldest page, so going back needs at least one page before the current
        // one.
        return current > 0;
    }

    @Implementation
    @Override
    protected void goBack() {
        // Going back fetches the earlier page again rather than reusing anything, so its callbacks
        // fire once more.
        if (current > 0) {
            current--;
            show(pages.get(current));
        }
    }

    @Implementation
    @Override
    protected String getUrl() {
        return current < 0 ? null : pages.get(current);
    }

    @Implementation
    @Override
    protected String getTitle() {
        // Null until the fetch for that page has finished and found a title element.
        return current < 0 ? null : titles.get(pages.get(current));
    }

    private void show(String url) {
        // Posted before the fetch thread starts, so on the main queue it always comes ahead of
        // that load's onPageFinished.
        main.post(() -> client().onPageStarted(realView, url, null));
        new Thread(() -> {
            String error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status of 400 or above counts as a failure. The body is then not read, so no
                // title is stored for that URL.
                if (connection.getResponseCode() >= 400) {
                    error = "HTTP " + connection.getResponseCode();
                } else {
                    try (InputStream in = connection.getInputStream()) {
                        Matcher m = TITLE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) {
                            titles.put(url, m.group(1).trim());
                        }
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // A malformed URL arrives as an IOException subtype, and some bad URLs raise
                // IllegalArgumentException instead. getMessage may be null; String.valueOf turns
                // that into the text "null".
                error = String.valueOf(e.getMessage());
            }
            // Copied into an effectively final local so that the posted lambda can capture it.
            String failure = error;
            main.post(() -> {
                if (failure != null) {
                    // Every failure is reported as ERROR_CONNECT whatever its cause, and
                    // onPageFinished follows in both the success and the failure case.
                    client().onReceivedError(realView, WebViewClient.ERROR_CONNECT, failure, url);
                }
                client().onPageFinished(realView, url);
            });
        }, "web page " + url).start();
    }

    private WebViewClient client() {
        // With no client set, a fresh default WebViewClient receives the callbacks and ignores
        // them.
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }
}
