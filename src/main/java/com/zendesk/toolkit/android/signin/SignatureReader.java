/*
 * Reads the app's own signing certificate through the package manager and returns the Signature's
 * character string, the value the account store builds and reads its payload with. Returns null
 * for a null context or when the package name is not found. Throws SecurityException when the
 * package reports more than one signature.
 */
package com.zendesk.toolkit.android.signin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

final class SignatureReader {

    private SignatureReader() { }

    @SuppressLint("PackageManagerGetSignatures")
    static String getCertificateSignature(Context context) {
        if (context == null) {
            return null;
        }

        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();

        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            final Signature[] signatures = packageInfo.signatures;
            // With more than one signature the method throws instead of choosing one, so a single
            // signer's string is the only result it returns.
            if (signatures.length > 1) {
                throw new SecurityException("Application cannot be signed with more than one certificate");
            }

            final Signature signature = signatures[0];

            return signature.toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            // the package could not be found, so there is no signature to return
        }

        return null;
    }
}
