/*
 * Adds a fixed signature to package info requested with GET_SIGNATURES whenever Robolectric's
 * package manager reports none, so code reading a package's signing certificate always gets
 * exactly one.
 */
package com.zopim.host;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part that Robolectric leaves out: an app that Android runs is installed signed, so
 * asking for its signatures gives its one signing certificate. Registered in robolectric.properties.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {

    /**
     * A fixed value built from a hex string. Every package that lacks signatures gets this same
     * one.
     */
    private static final Signature DEBUG_CERTIFICATE = new Signature("3082010a0282010100c3e1f0a0");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // For an unknown package, super throws NameNotFoundException, and that exception passes
        // straight to the caller.
        PackageInfo info = super.getPackageInfo(packageName, flags);
        // Signatures that are already present are kept, and requests without GET_SIGNATURES pass
        // through unchanged.
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
            info.signatures = new Signature[] {DEBUG_CERTIFICATE};
        }
        return info;
    }
}
