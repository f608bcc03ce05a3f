package com.zendesk.api2.rx;

import okhttp3.ad;
import okhttp3.t;

public interface AuthenticationHandler {
    /**
     * Returns the full Authorization header value, not just the credential.
     */
    String fetchAuthenticationToken();
    void authenticationFailure(ad response);
    boolean checkRequestForAuthErrors(t request);
}
