package com.zopim.ui.settings;

import com.zopim.ui.shared.ForegroundDetector;

import app.preferences.SessionSettings;

/**
 * Field injector for SettingsActivity, the source of its preferenceManager and sharedHelper.
 */
public final class SettingsActivityInjector {
    public static void injectSharedHelper(SettingsActivity instance, ForegroundDetector sharedHelper) {
        instance.sharedHelper = sharedHelper;
    }

    public static void injectPreferenceManager(SettingsActivity instance, SessionSettings preferenceManager) {
        instance.preferenceManager = preferenceManager;
    }
}
