/*
 * Revokes a signed-out account's token on a background thread. It drops the request when either
 * value is empty. LogoutManager does the work on the io scheduler, and any error is swallowed.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Context;

import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

import rx.Completable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Ends a signed-out account's session on the server (revokes its token) off the caller's thread,
 * through {@link LogoutManager}; nothing is reported back.
 */
final class LogoutService {
    private static final String TAG = "LogoutService";

    private LogoutService() {
    }

    /**
     * Returns at once; the revoke runs later on an io thread, so callers can't wait on it or learn
     * whether it worked.
     */
    static void logout(Context context, final String subdomain, final String authenticationToken) {
        // A null or empty value means there is nothing to revoke, so no background work is
        // scheduled.
        if (StringUtils.isEmpty(subdomain) || StringUtils.isEmpty(authenticationToken)) {
            Logger.d(TAG, "Nothing to log out");
            return;
        }
        Completable.fromAction(new Action0() {
            @Override
            public void call() {
                LogoutManager.logout(subdomain, authenticationToken);
            }
        }).subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe();
    }
}
