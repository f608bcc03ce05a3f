/*
 * Gives the API client an Authorization value built from the currently authenticated account's
 * token. Failure bodies are ignored, and no request URL is ever treated as an authentication
 * error.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.rx.AuthenticationHandler;
import com.zendesk.toolkit.android.values.HttpHeaderFieldsFactory;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

class ApiClientAuthenticationHandler implements AuthenticationHandler {

    private final ZendeskAuth zendeskAuth;

    ApiClientAuthenticationHandler(ZendeskAuth zendeskAuth) {
        this.zendeskAuth = zendeskAuth;
    }

    @Override
    public void authenticationFailure(ResponseBody responseBody) {
        // No implementation needed
    }

    @Override
    public String fetchAuthenticationToken() {
        ZendeskAccount account = zendeskAuth.getAuthenticatedAccount();
        // The account is dereferenced directly, so this must only be called while an account is
        // signed in.
        return HttpHeaderFieldsFactory.provideAuthenticationBearer(account.getAuthenticationToken());
    }

    @Override
    public boolean checkRequestForAuthErrors(HttpUrl httpUrl) {
        return false;
    }
}
