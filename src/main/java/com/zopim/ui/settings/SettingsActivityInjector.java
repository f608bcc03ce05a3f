/*
 * Static setters that write SettingsActivity's two package-private fields directly. They must run
 * before onCreate calls loadSavedSettings, which dereferences preferenceManager.
 */
package com.zopim.ui.settings;

import com.zopim.ui.shared.ForegroundDetector;

import app.preferences.SessionSettings;

/**
 * Field injector for SettingsActivity, the source of its preferenceManager and foregroundDetector.
 */
public final class SettingsActivityInjector {
    public static void injectForegroundDetector(SettingsActivity instance, ForegroundDetector foregroundDetector) {
        instance.foregroundDetector = foregroundDetector;
    }

    public static void injectPreferenceManager(SettingsActivity instance, SessionSettings preferenceManager) {
        instance.preferenceManager = preferenceManager;
    }
}
