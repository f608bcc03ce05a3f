/*
 * Adds a subscription to a CompositeSubscription through a plusAssign call that forwards straight
 * to add.
 */
package com.zendesk.toolkit.android.signin;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class ReactivesKt {
    public static final void plusAssign(CompositeSubscription $this$plusAssign, Subscription subscription) {
        $this$plusAssign.add(subscription);
    }
}
