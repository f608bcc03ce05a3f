package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for Custom Tabs.
 * If the device has a browser with Custom Tabs support (Chrome stable, beta, dev or local build is
 * preferred when several are found), that browser UI will be used for the Intent, otherwise this
 * wrapper will have no effect and {@link #open(String)} returns false.
 **/
final class ChromeCustomTabsManager {
    private static final String TAG = ChromeCustomTabsManager.class.getSimpleName();

    private static final String STABLE_PACKAGE = "com.android.chrome";
    private static final String BETA_PACKAGE = "com.chrome.beta";
    private static final String DEV_PACKAGE = "com.chrome.dev";
    private static final String LOCAL_PACKAGE = "com.google.android.apps.chrome";
    private static final String DUMMY_URL = "https://dummy-url.com";
    private static final int NUMBER_CHROME_PACKAGES = 4;
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private final Context context;
    private final String chromePackageInUse;
    private final ErrorLogger errorLogger;

    /**
     * Constructs a new Custom Tabs manager for the provided Context.
     *
     * @param context Context associated with this manager.
     * @param errorLogger Logger for diagnostic messages, or null to use {@link DummyErrorLogger}.
     */
    ChromeCustomTabsManager(final Context context, final ErrorLogger errorLogger) {
        this.context = context;
        this.errorLogger = ((errorLogger == null) ? DummyErrorLogger.INSTANCE : errorLogger);
        this.chromePackageInUse = getPackageNameToUse(context);
        this.errorLogger.logMessage(TAG, "Custom Tabs provider package: " + chromePackageInUse);
    }

    private CustomTabsIntent buildCustomTabsIntent(final Context context) {
        CustomTabsIntent customTabsIntent = (new CustomTabsIntent.Builder())
                .setShowTitle(true)
                .setStartAnimations(context, R.anim.toolkit_android_signin_enter, R.anim.toolkit_android_signin_exit)
                .setExitAnimations(context, R.anim.toolkit_android_signin_pop_enter, R.anim.toolkit_android_signin_pop_exit)
                .build();

        // Pinning the package keeps the system chooser from appearing and forces the browser
        // picked at construction.
        customTabsIntent.intent.setPackage(chromePackageInUse);
        return customTabsIntent;
    }

    private boolean canBeUsed() {
        return (chromePackageInUse != null);
    }

    /**
     * Picks the package the Custom Tabs intent is pinned to, or null when no browser both handles
     * a web URL and exposes the Custom Tabs service. Called once from the constructor, so a
     * browser installed later is not seen by this instance.
     */
    private String getPackageNameToUse(Context context) {
        // We will use the given URL in Chrome Custom Tabs, only if there is a Browser activity available to handle it.
        // If not, we will not use Chrome Custom Tabs at all and rely on the caller's fallback.

        final Uri uri = Uri.parse(DUMMY_URL);
        // The URL is never opened; it only makes the query match every activity that can view an
        // https link.
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager pm = context.getPackageManager();
        // Get all Apps that resolve a generic URL.
        List<ResolveInfo> activitiesList = pm.queryIntentActivities(intent, 0);

        // Now iterate all resolved activities, see which ones provide a CustomTabs Intent
        List<String> trustedPackages = new ArrayList<>(NUMBER_CHROME_PACKAGES);
        for (ResolveInfo info : activitiesList) {
            // Check CustomTabs support
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);

            // A browser counts only if its own package also answers the Custom Tabs service
            // action; handling web links alone is not enough.
            boolean supportsCustomTabs = (pm.resolveService(serviceIntent, 0) != null);
            if (supportsCustomTabs) {
                trustedPackages.add(info.activityInfo.packageName);
            }

            errorLogger.logMessage(TAG, "Found a browser. Package: " + info.activityInfo.packageName +
                    ", Custom Tab support: " + supportsCustomTabs);
        }

        // A null package means there is no Custom Tabs implementation on this device... or
        // nothing that can handle a Web Url.
        if (trustedPackages.isEmpty()) {
            return null;
        }

        // 1 means there is only 1 browser installed and also supporting Custom Tabs... no need to prioritize.
        if (trustedPackages.size() == 1) {
            return trustedPackages.get(0);
        }

        // Null means no Chrome app available
        if (trustedPackages.contains(STABLE_PACKAGE)) {
            return STABLE_PACKAGE;
        } else if (trustedPackages.contains(BETA_PACKAGE)) {
            return BETA_PACKAGE;
        } else if (trustedPackages.contains(DEV_PACKAGE)) {
            return DEV_PACKAGE;
        } else if (trustedPackages.contains(LOCAL_PACKAGE)) {
            return LOCAL_PACKAGE;
        }

        // Several Custom Tabs browsers but no Chrome package among them yields null, so open()
        // returns false and the caller falls back.
        return null;
    }

    /**
     * Returns true only when a Custom Tabs browser was found and the URL is non-empty; false means
     * nothing was launched.
     */
    boolean open(String url) {
        boolean result;

        if (canBeUsed() && !StringUtils.isEmpty(url)) {
            CustomTabsIntent intent = buildCustomTabsIntent(context);
            Uri uri = Uri.parse(url);
            intent.launchUrl(context, uri);
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
