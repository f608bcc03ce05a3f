/*
 * Keeps the signed-in ZendeskAccount in the Android AccountManager under the account type
 * com.zendesk.account, with an in-memory cache in front of it. save caches the account and asks
 * AccountManager to add an entry, passing the account name and an encrypted payload as options
 * that AccountAuthenticator.addAccount reads back and stores as user data. load returns the cache
 * or decrypts the first stored entry's payload with the app's certificate signature. When the
 * authenticator reports the entry removed, this store notifies its removed-account listener and
 * drops the cache.
 */
package com.zendesk.toolkit.android.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

@SuppressLint("MissingPermission")
final class AccountManagerStore
        implements ZendeskAccountStore, AccountAuthenticator.AccountStatusListener {

    private static AccountManagerStore instance = null;

    private final AccountManager accountManager;
    private final AccountAuthenticator authenticator;
    private final String certificateSignature;

    private ZendeskAccountStore.AccountRemovedListener accountRemovedListener;
    private ZendeskAccount cachedAccount;

    private AccountManagerStore(Context applicationContext) {
        accountManager = AccountManager.get(applicationContext);
        authenticator = new AccountAuthenticator(applicationContext);
        authenticator.setAccountStatusListener(this);
        certificateSignature = SignatureReader.getCertificateSignature(applicationContext);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    static AccountManagerStore getInstance(Context applicationContext) {
        synchronized (AccountManagerStore.class) {
            if (instance == null) {
                instance = new AccountManagerStore(applicationContext);
            }
        }
        return instance;
    }

    private Account loadAccountFromAccountManager() {
        Account[] androidAccounts = accountManager.getAccountsByType("com.zendesk.account");
        // When several accounts of this type exist, only the first one returned is used.
        if (androidAccounts.length == 0) {
            return null;
        } else {
            return androidAccounts[0];
        }
    }

    @Override
    public void clear() {
        // The cache is cleared first, so load stops returning the old account even when no system
        // entry exists.
        cachedAccount = null;
        Account accountFromAndroid = loadAccountFromAccountManager();
        if (accountFromAndroid == null) {
            return;
        }
        // AccountManager removes the account asynchronously; with no callback or handler, the
        // outcome is not observed here.
        accountManager.removeAccount(accountFromAndroid, null, null);
    }

    /**
     * Returns the binder of the authenticator created in the constructor, the one whose removal
     * callback is wired to this store.
     */
    IBinder getIBinder() {
        return authenticator.getIBinder();
    }

    @Override
    public ZendeskAccount load() {
        // After save, load returns the saved account from memory without reading AccountManager.
        if (cachedAccount != null) {
            return cachedAccount;
        }
        Account accountFromAndroid = loadAccountFromAccountManager();
        if (accountFromAndroid == null) {
            return null;
        }
        String encryptedPayload = accountManager.getUserData(accountFromAndroid, "com.zendesk.toolkit.android.signin.accountOptions.keys.accountPayload");
        // A null result leaves the cache empty, so the next load reads AccountManager again.
        cachedAccount = EncryptedAccountDataBuilder.extractFromEncryptedPayload(certificateSignature, encryptedPayload);
        return cachedAccount;
    }

    @Override
    public void onAccountRemovedFromSystem() {
        if (accountRemovedListener != null) {
            // The listener receives whatever is cached, which is null if nothing was loaded or
            // saved in this process.
            accountRemovedListener.onAccountRemoved(cachedAccount);
        }
        cachedAccount = null;
    }

    @Override
    public void save(ZendeskAccount account) {
        // A null account is ignored and leaves both the cache and AccountManager unchanged.
        if (account == null) {
            return;
        }
        // The cache is set before the system add, so load returns this account even if the add
        // does not go through.
        cachedAccount = account;

        String email = account.getEmail();
        String subdomain = account.getSubdomain();
        String accountName = AccountDataBuilder.buildAccountName(email, subdomain);

        String encryptedPayload = EncryptedAccountDataBuilder.buildEncryptedPayload(certificateSignature, account);

        Bundle options = BundleBuilder.build();
        options.putString("com.zendesk.toolkit.android.signin.accountOptions.keys.accountName", accountName);
        options.putString("com.zendesk.toolkit.android.signin.accountOptions.keys.accountPayload", encryptedPayload);

        accountManager.addAccount("com.zendesk.account", "com.zendesk.token", null, options, null, null, null);
    }

    @Override
    public void setAccountRemovedListener(ZendeskAccountStore.AccountRemovedListener listener) {
        this.accountRemovedListener = listener;
    }
}
