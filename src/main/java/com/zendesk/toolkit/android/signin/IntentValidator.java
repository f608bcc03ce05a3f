/*
 * Static helper that checks whether an intent can be started safely. It answers false for a null
 * context, a null intent, or an intent that no installed activity resolves to.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Checks intents before they are started.
 */
final class IntentValidator {
    private IntentValidator() {
    }

    /**
     * True when some activity on the device can handle the intent.
     */
    static boolean systemCanHandleIntent(Context context, Intent intent) {
        return context != null && intent != null
                && intent.resolveActivity(context.getPackageManager()) != null;
    }
}
