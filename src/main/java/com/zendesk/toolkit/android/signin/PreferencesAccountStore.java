/*
 * Keeps one account in memory and persists it as an encrypted string under a single key in the
 * app's default shared preferences, using the signing certificate signature read once at
 * construction. load fills the in-memory copy from preferences on first use and returns that copy
 * afterwards. save replaces the in-memory copy at once and writes the encrypted payload later on
 * background schedulers. clear tells the removal listener, then drops both copies, so load returns
 * the new state straight after either call.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

/**
 * The account payload is stored encrypted in the default shared preferences for the app, using the signing
 * certificate's signature when building and reading the payload.
 */
class PreferencesAccountStore implements ZendeskAccountStore {
    /**
     * Passed to both the payload builder and the extractor, so reads and writes use the same value
     * for the life of this store.
     */
    private final String certificateSignature;
    private final SharedPreferences sharedPreferences;

    /**
     * Returned by load without touching preferences; null makes the next load read preferences
     * again.
     */
    private ZendeskAccount cachedAccount;
    private AccountRemovedListener accountRemovedListener;

    PreferencesAccountStore(Context context) {
        certificateSignature = SignatureReader.getCertificateSignature(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void clear() {
        final ZendeskAccount storedAccount = load();

        // Only a stored account that passes isValid triggers the listener and the removal; an
        // absent or invalid one leaves the stored payload in place.
        if (storedAccount != null && storedAccount.isValid()) {
            if (accountRemovedListener != null) {
                // The first load above has already cached the non-null account, so this call
                // returns that same account and the listener sees what is about to be removed.
                accountRemovedListener.onAccountRemoved(load());
            }

            // Must be reset along with the preference, otherwise load would keep returning the
            // removed account from memory.
            cachedAccount = null;
            sharedPreferences
                    .edit()
                    .remove("com.zendesk.toolkit.android.signin.accountOptions.keys.accountPayload")
                    .apply();
        }
    }

    @Override
    public ZendeskAccount load() {
        if (cachedAccount != null) {
            return cachedAccount;
        }

        final String encryptedPayload = sharedPreferences.getString(
                "com.zendesk.toolkit.android.signin.accountOptions.keys.accountPayload", null);
        final ZendeskAccount account = EncryptedAccountDataBuilder.extractFromEncryptedPayload(certificateSignature,
                encryptedPayload);

        // Whatever the extractor returns is cached; a null result means the next load reads
        // preferences again.
        cachedAccount = account;
        return account;
    }

    @Override
    public void save(final ZendeskAccount account) {
        // Set before the asynchronous write so load returns the new account right away, even
        // before the payload is stored.
        cachedAccount = account;

        // Building runs on the computation scheduler, and doOnNext sits before observeOn, so the
        // write runs there too; a build error becomes null through onErrorReturn, which
        // StorePayloadAction skips, leaving the previous payload in preferences.
        Observable
                .fromCallable(new BuildEncryptedPayload(account, certificateSignature))
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override public String call(Throwable throwable) { return null; }
                }) // we can ignore errors to unblock the stream
                .doOnNext(new StorePayloadAction(sharedPreferences))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void setAccountRemovedListener(AccountRemovedListener accountRemovedListener) {
        this.accountRemovedListener = accountRemovedListener;
    }

    /**
     * Wraps the encryption so it runs when the Observable is subscribed on its scheduler, not on
     * the caller's thread during save.
     */
    private static class BuildEncryptedPayload implements Callable<String> {
        private final ZendeskAccount zendeskAccount;
        private final String certificateSignature;

        BuildEncryptedPayload(ZendeskAccount zendeskAccount, String certificateSignature) {
            this.zendeskAccount = zendeskAccount;
            this.certificateSignature = certificateSignature;
        }

        @Override public String call() throws IOException {
            return EncryptedAccountDataBuilder.buildEncryptedPayload(certificateSignature, zendeskAccount);
        }
    }

    private static class StorePayloadAction implements Action1<String> {
        private final SharedPreferences sharedPreferences;

        StorePayloadAction(SharedPreferences sharedPreferences) {
            this.sharedPreferences = sharedPreferences;
        }

        @Override
        public void call(String encryptedPayload) {
            // Null marks a failed build mapped by onErrorReturn in save; nothing is written, so
            // any earlier payload stays.
            if (encryptedPayload == null) {
                return;
            }
            sharedPreferences
                .edit()
                .putString("com.zendesk.toolkit.android.signin.accountOptions.keys.accountPayload", encryptedPayload)
                .apply();
        }
    }
}
