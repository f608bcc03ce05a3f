/*
 * Supplies fixed HTTP Basic credentials. The username and password are joined with a colon,
 * encoded as UTF-8 and base64 once at construction, and each token request returns that value
 * after the Basic prefix.
 */
package com.zendesk.api2;

import com.zendesk.api2.rx.AuthenticationHandler;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

import okio.ByteString;

public class BasicAuthenticationHandler implements AuthenticationHandler {

    private final String token;

    public BasicAuthenticationHandler(String username, String password) {
        this.token = ByteString.encodeUtf8(String.format("%1$s:%2$s", username, password)).base64();
    }

    @Override
    public void authenticationFailure(ResponseBody responseBody) {}

    @Override
    public String fetchAuthenticationToken() {
        return String.format("Basic %s", this.token);
    }

    @Override
    public boolean checkRequestForAuthErrors(HttpUrl url) {
        // Never asks for a request to be re-authenticated, and failure callbacks are ignored.
        return false;
    }

}
