/*
 * Rx action that saves an emitted account to the given store only when it is non-null and passes
 * isValid, logging which path was taken; a null or invalid account is dropped without touching the
 * store.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.logger.Logger;

import rx.functions.Action1;

class SaveValidAccountAction implements Action1<ZendeskAccount> {
    private static final String TAG = "SaveAccountAction";

    private final ZendeskAccountStore zendeskAccountStore;

    SaveValidAccountAction(ZendeskAccountStore zendeskAccountStore) {
        this.zendeskAccountStore = zendeskAccountStore;
    }

    @Override
    public void call(ZendeskAccount zendeskAccount) {
        if (zendeskAccount != null && zendeskAccount.isValid()) {
            Logger.d(TAG, "Storing valid ZendeskAccount");
            zendeskAccountStore.save(zendeskAccount);
        } else {
            Logger.d(TAG, "Not storing invalid ZendeskAccount");
        }
    }
}
