package com.zendesk.toolkit.android.signin;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.zendesk.logger.Logger;

/**
 * Only adding and removing accounts are supported; every other authenticator operation throws
 * UnsupportedOperationException.
 */
class AccountAuthenticator extends AbstractAccountAuthenticator {

    private static final String TAG = "AccountAuthenticator";

    interface AccountStatusListener {
        /**
         * Implement this listener if you want to be notified when this app's account has been
         * deleted from the system.
         */
        void onAccountRemovedFromSystem();
    }

    private AccountStatusListener accountStatusListener;
    private final AccountManager accountManager;

    AccountAuthenticator(Context context) {
        super(context);
        accountManager = AccountManager.get(context);
    }

    /**
     * Overridden method to add account to AccountManager
     * <p>
     * This method is called when we try to add a new account by calling
     * {@link android.accounts.AccountManager#addAccount(String, String, String[], Bundle, Activity, AccountManagerCallback, Handler)},
     * which is done in {@link com.zendesk.toolkit.android.signin.AccountManagerStore#save(ZendeskAccount)}.
     * </p>
     * @param response {@link android.accounts.AccountAuthenticatorResponse}, whose only method allows
     *                 us to set an activity result. This is not currently used.
     * @param accountType the account type we are adding.
     * @param authTokenType the auth token type we are adding.
     * @param requiredFeatures required features used when adding a new account
     * @param options the options, which contain the payload and the account name (in this case)
     *
     * @return a {@link android.os.Bundle} containing information regarding the account. Always not-null
     */

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // May return null when the system rejects the account; buildResultBundle turns that into
        // an error bundle instead of throwing.
        Account account = addAccountSynchronously(accountType, options);
        return buildResultBundle(account);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        // Runs when the system asks whether removal is allowed, before the account is actually
        // gone.
        Logger.d(TAG, "Account Removed: " + account.toString());
        if (accountStatusListener != null) {
            // The listener is told first, so it can still read its cached account before the
            // removal goes ahead.
            accountStatusListener.onAccountRemovedFromSystem();
        }
        Bundle bundle = BundleBuilder.build();
        //Always allow removing the account
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @SuppressLint("MissingPermission")
    private Account addAccountSynchronously(String accountType, Bundle options) {
        Account account = buildAccount(accountType, options);
        Bundle userDataPayload = buildUserData(options);
        // No password is stored; the account's data travels only in the user data bundle.
        boolean accountAdded = accountManager.addAccountExplicitly(account, null, userDataPayload);
        // addAccountExplicitly returns false if the account already exists or cannot be added.
        return accountAdded ? account : null;
    }

    private Account buildAccount(String accountType, Bundle options) {
        Logger.d(TAG, "Building account " + accountType);
        // The key must match the one the store writes into the options when saving; a missing name
        // gives a null account name.
        String accountName = options.getString("com.zendesk.toolkit.android.signin.accountOptions.keys.accountName");
        return new Account(accountName, accountType);
    }

    private Bundle buildResultBundle(Account account) {
        Bundle bundle = BundleBuilder.build();
        if (account == null) {
            Logger.d(TAG, "Error adding account to AccountManager");
            // Failure is reported only through KEY_ERROR_MESSAGE; no error code is set.
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "Couldn't add account");
        } else {
            Logger.d(TAG, "Success adding account to AccountManager");
            // Name and type are both required in a success result bundle.
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        }
        return bundle;
    }

    private Bundle buildUserData(Bundle options) {
        Bundle userDataPayload = BundleBuilder.build();
        // The payload is copied as given, with no decoding here; it is stored under the same key
        // the store later reads.
        String encryptedAccountData = options.getString("com.zendesk.toolkit.android.signin.accountOptions.keys.accountPayload");
        Logger.d(TAG, "Adding payload to account");
        userDataPayload.putString("com.zendesk.toolkit.android.signin.accountOptions.keys.accountPayload", encryptedAccountData);
        return userDataPayload;
    }

    /**
     * Listener for account status changes,
     * notified when the AccountManager entry is removed.
     */
    void setAccountStatusListener(AccountStatusListener accountStatusListener) {
        // Only one listener is kept; setting a new one replaces the old.
        this.accountStatusListener = accountStatusListener;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }
}
