/*
 * Sends a logout request for a subdomain without waiting for or reporting its outcome. The
 * provider from LogoutManagerDependencyProvider makes the call with the access token as a bearer
 * authentication header. ZendeskRxJavaAdapter turns the call into an observable, and the
 * subscription ignores the outcome.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.provider.AuthenticationProvider;
import com.zendesk.task.ZendeskRxJavaAdapter;
import com.zendesk.toolkit.android.values.HttpHeaderFieldsFactory;

import rx.functions.Func1;

import rx.observers.Subscribers;

final class LogoutManager {
    private LogoutManager() {}

    private static AuthenticationProvider buildAuthenticationProvider(final String subdomain, final String accessToken) {
        return LogoutManagerDependencyProvider.provideAuthenticationProvider(subdomain, accessToken);
    }

    static void logout(final String subdomain, final String accessToken) {
        ZendeskRxJavaAdapter.toObservable(buildAuthenticationProvider(subdomain, accessToken)
                        .logout(HttpHeaderFieldsFactory.provideAuthenticationBearer(accessToken)))
                // Errors are swallowed.
                .onErrorReturn(new Func1<Throwable, Void>() {
                    @Override
                    public Void call(final Throwable e) {
                        return null;
                    }
                }).subscribe(Subscribers.empty());
    }
}
