/*
 * Exposes a ZendeskAuth instance's main dependency provider through a static helper.
 */
package com.zendesk.toolkit.android.signin;

public final class ZendeskAuthExtKt {
    public static final MainDependencyProvider getDependencyProvider(ZendeskAuth zendeskAuth) {
        return zendeskAuth.getMainDependencyProvider();
    }
}
