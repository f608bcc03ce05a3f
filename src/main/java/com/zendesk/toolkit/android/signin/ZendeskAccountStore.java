/*
 * Storage for the single signed-in account: save, load, clear, and a listener told when clearing
 * removes one.
 */
package com.zendesk.toolkit.android.signin;

/**
 * Keeps the signed-in account.
 */
interface ZendeskAccountStore {

    /**
     * Told when clear() removes a stored account.
     */
    interface AccountRemovedListener {
        void onAccountRemoved(ZendeskAccount previousAccount);
    }

    void save(ZendeskAccount account);

    /**
     * The stored account, or null.
     */
    ZendeskAccount load();

    void clear();

    void setAccountRemovedListener(AccountRemovedListener accountRemovedListener);
}
