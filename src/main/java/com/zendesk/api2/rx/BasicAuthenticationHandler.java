/*
 * HTTP Basic authentication handler. It encodes the credential pair once at construction and
 * returns the same value on every fetch. It ignores failures and never reports auth errors.
 */
package com.zendesk.api2.rx;

import okio.ByteString;

import okhttp3.ResponseBody;
import okhttp3.HttpUrl;

public class BasicAuthenticationHandler implements AuthenticationHandler {
    private final String token;

    public BasicAuthenticationHandler(String username, String password) {
        // Joins the values as username:password, encodes the UTF-8 bytes, then applies Base64. For
        // example, "a" and "b" give "a:b", which becomes YTpi.
        token = ByteString.encodeUtf8(String.format("%1$s:%2$s", username, password)).base64();
    }

    @Override
    public String fetchAuthenticationToken() {
        // Prefixes the Basic scheme to the stored value, so "a" and "b" yield "Basic YTpi".
        return String.format("Basic %s", token);
    }

    @Override
    public void authenticationFailure(ResponseBody response) {
        //do nothing
    }

    @Override
    public boolean checkRequestForAuthErrors(HttpUrl request) {
        //returning false as no auth refresh for basic auth
        return false;
    }
}
