/*
 * Gates login and logout callbacks on the application state reported by
 * ApplicationLifecycleNotifier, which the constructor registers this instance with as its
 * listener. A notification is dropped while no activity exists, stored as a pending flag while the
 * app is in the background, and sent at once otherwise. Pending notifications are delivered when
 * the foreground callback fires.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.logger.Logger;

class AuthenticationListenerManager implements ApplicationLifecycleNotifier.LifecycleListener {
    private static final String TAG = "AuthenticationListenerManager";
    private boolean isApplicationInBackground;
    private boolean hasActivitiesRunning;
    private LoginListener loginListener;
    private LogoutListener logoutListener;
    private boolean hasDelayedLogin;
    private boolean hasDelayedLogout;
    private ZendeskAccount accountForDelayedAccount;
    private boolean delayedLogoutHasTokenRevoked;

    AuthenticationListenerManager(ApplicationLifecycleNotifier applicationLifecycleNotifier) {
        if (applicationLifecycleNotifier == null) {
            throw new IllegalArgumentException("ApplicationLifecycleNotifier cannot be null");
        }

        applicationLifecycleNotifier.setLifecycleListener(this);
        // Starts as background with no activities, so any notify call before the first lifecycle
        // callbacks is dropped rather than delivered.
        this.isApplicationInBackground = true;
        this.hasActivitiesRunning = false;
    }

    /**
     * Delivers at most one pending notification per call: if both a login and a logout are
     * pending, login is sent and the logout flag stays set until the next foreground transition.
     */
    private void triggerDelayedListeners() {
        if (hasDelayedLogin) {
            Logger.d(TAG, "Notify delayed login");
            hasDelayedLogin = false;
            if (loginListener != null) {
                loginListener.onLogin();
            }
        } else if (hasDelayedLogout) {
            Logger.d(TAG, "Notify delayed logout");
            hasDelayedLogout = false;
            if (logoutListener != null) {
                logoutListener.onLogout(accountForDelayedAccount, delayedLogoutHasTokenRevoked);
            }
        }
    }

    void notifyLogin() {
        // Nothing is remembered in this branch, so a login reported while no activity exists is
        // lost, not deferred.
        if (!hasActivitiesRunning) {
            Logger.d(TAG, "Does not notify login, application has no activity created");
        } else if (isApplicationInBackground) {
            Logger.d(TAG, "Application is in background, deliver login notification later");
            hasDelayedLogin = true;
        } else {
            Logger.d(TAG, "Notify login");
            loginListener.onLogin();
        }
    }

    void notifyLogout(ZendeskAccount account, boolean tokenRevoked) {
        if (!hasActivitiesRunning) {
            Logger.d(TAG, "Does not notify logout, application has no activity created");
        } else if (isApplicationInBackground) {
            Logger.d(TAG, "Application is in background, deliver logout notification later");
            // Only the latest logout is kept; a second one in the background replaces the account
            // and token flag of the first.
            hasDelayedLogout = true;
            delayedLogoutHasTokenRevoked = tokenRevoked;
            accountForDelayedAccount = account;
        } else {
            Logger.d(TAG, "Notify logout");
            logoutListener.onLogout(account, tokenRevoked);
        }
    }

    @Override
    public void onApplicationInBackground() {
        isApplicationInBackground = true;
    }

    @Override
    public void onApplicationInForeground() {
        isApplicationInBackground = false;
        // Replays whatever was deferred while the app was in the background.
        triggerDelayedListeners();
    }

    @Override
    public void onFirstActivityCreated() {
        hasActivitiesRunning = true;
    }

    @Override
    public void onLastActivityDestroyed() {
        hasActivitiesRunning = false;
    }

    void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }
}
