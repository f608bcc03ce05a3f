/*
 * Maps the TLS 1.2 setting to TLS_1_2 or TLS_1_0, and throws if Settings is unloaded.
 */
package com.zendesk.toolkit.android.signin;

import okhttp3.TlsVersion;

final class TlsVersionManager {

    private TlsVersionManager() {

    }

    static TlsVersion getTlsVersionInUse() {
        return Settings.isTls12Enabled() ? TlsVersion.TLS_1_2 : TlsVersion.TLS_1_0;
    }

}
