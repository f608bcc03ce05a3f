/*
 * Static helper that reads the host application's version name from the package manager.
 */
package com.zendesk.toolkit.android.values;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the host application.
 */
public final class ApplicationInformation {

    private ApplicationInformation() {
        // No instances. Static usages only
    }

    /**
     * The versionName of the host application's package, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details, since only versionName is read. The
            // checked NameNotFoundException must still be caught.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName also gives "", so callers never receive null.
            return packageInfo.versionName != null ? packageInfo.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
