/*
 * Callbacks that produce an authentication token, receive a failed response body, and test a
 * request URL.
 */
package com.zendesk.api2.rx;

import okhttp3.ResponseBody;
import okhttp3.HttpUrl;

public interface AuthenticationHandler {
    String fetchAuthenticationToken();
    void authenticationFailure(ResponseBody response);
    boolean checkRequestForAuthErrors(HttpUrl request);
}
