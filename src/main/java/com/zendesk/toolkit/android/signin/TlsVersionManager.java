package com.zendesk.toolkit.android.signin;

import okhttp3.af;

final class TlsVersionManager {

    private TlsVersionManager() {

    }

    static af getTlsVersionInUse() {
        return Settings.isTls12Enabled() ? af.TLS_1_2 : af.TLS_1_0;
    }

}
