package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Internal class to help show Settings Screens, including the Accounts screen
 */
class AccountSettingsScreen {

    private final Context context;

    AccountSettingsScreen(Context context) {
        this.context = context;
    }

    /**
     * Shows the system settings screen for managing account
     */
    void showAccounts() {
        // Sync settings is used as the screen that lists the device accounts.
        Intent systemAccountsScreenIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        // Returns quietly when no activity can handle the intent, so startActivity cannot fail
        // here.
        if (!IntentValidator.systemCanHandleIntent(context, systemAccountsScreenIntent)) {
            return;
        }
        context.startActivity(systemAccountsScreenIntent);
    }
}
