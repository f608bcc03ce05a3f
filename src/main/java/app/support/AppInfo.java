/*
 * Static helpers that read the app's version name, pick the signed-in account's subdomain or a
 * fallback, and choose between two fixed host names by a flag.
 */
package app.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zendesk.toolkit.android.signin.ZendeskAccount;
import com.zendesk.toolkit.android.signin.ZendeskAuth;

public final class AppInfo {
    public static final AppInfo INSTANCE;

    private AppInfo() {
    }

    public static final String getVersionName(Context appContext) {
        try {
            // Looks up the app's own package; a NameNotFoundException yields StringUtils.EMPTY
            // instead of propagating.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return StringUtils.EMPTY;
        }
    }

    public static final String getSubdomainOrDefault(String defaultSubdomain) {
        String subdomain = null;
        ZendeskAuth auth = ZendeskAuth.getInstance();
        if (auth != null) {
            ZendeskAccount account = auth.getAuthenticatedAccount();
            if (account != null) {
                subdomain = account.getSubdomain();
            }
        }

        // Falls back to defaultSubdomain when there is no auth instance, no authenticated account,
        // or a null or zero-length subdomain.
        return subdomain == null || subdomain.length() == 0 ? defaultSubdomain : subdomain;
    }

    public static final String getDomain(boolean useOrg) {
        return useOrg ? "chat-service-org.example" : "chat-service.example";
    }

    static {
        INSTANCE = new AppInfo();
    }
}
