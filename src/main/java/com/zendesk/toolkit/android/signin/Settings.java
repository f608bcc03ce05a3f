/*
 * Keeps the TLS 1.2 preference in a static cache that is backed by the default SharedPreferences.
 * load or reset must run before isTls12Enabled, which otherwise throws IllegalStateException.
 * Setters update the cache immediately, and apply writes to disk asynchronously.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class Settings {

    private static final String KEY_TLS_1_2_ENABLED = "keySettingsTls12Enabled";
    private static final boolean DEFAULT_TLS_1_2_ENABLED = true;

    private static boolean tls12enabled = DEFAULT_TLS_1_2_ENABLED;
    /**
     * Only load and reset set this; setTls12Enabled leaves it unchanged, so a set before load
     * still fails on read.
     */
    private static boolean loaded = false;


    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private Settings() {
        // Empty constructor.
    }

    static boolean isTls12Enabled() {
        verifyLoaded();
        return tls12enabled;
    }

    /**
     * Removes the stored key, so a later load falls back to the default of true.
     */
    static void reset(Context context) {
        tls12enabled = DEFAULT_TLS_1_2_ENABLED;

        getSharedPreferences(context)
                .edit()
                .remove(KEY_TLS_1_2_ENABLED)
                .apply();

        loaded = true;
    }

    static void setTls12Enabled(Context context, boolean value) {
        tls12enabled = value;

        getSharedPreferences(context)
                .edit()
                .putBoolean(KEY_TLS_1_2_ENABLED, tls12enabled)
                .apply();
    }

    /**
     * Reads the stored value, using true when the key is absent, which also covers first run.
     */
    static void load(Context context) {
        tls12enabled = getSharedPreferences(context)
                .getBoolean(KEY_TLS_1_2_ENABLED, DEFAULT_TLS_1_2_ENABLED);

        loaded = true;
    }

    private static void verifyLoaded() {
        if (!loaded) {
            throw new IllegalStateException("Call Settings.load() or Settings.reset()  before getting any value");
        }
    }


}
