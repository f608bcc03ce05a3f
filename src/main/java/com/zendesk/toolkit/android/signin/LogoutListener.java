package com.zendesk.toolkit.android.signin;

/**
 * Told when the signed-in account was removed.
 */
public interface LogoutListener {
    /**
     * @param previousAccount the account that was signed in
     * @param tokenRevoked    true when the token was already revoked, so it was not revoked again
     */
    void onLogout(ZendeskAccount previousAccount, boolean tokenRevoked);
}
