/*
 * Builds the settings screen from three preference XML resources and ties it to the host
 * activity's SessionSettings. That object is registered as the shared-preferences listener while
 * the fragment is resumed. Sound preferences open their own dialog instead of the library's.
 */
package com.zopim.ui.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.zopim.android.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * The push_notifications key must be in one of the loaded XML files; otherwise findPreference
     * yields null and setChecked cannot run.
     */
    void setPushNotifications(boolean enabled) {
        SwitchPreferenceCompat pushPref = findPreference("push_notifications");
        pushPref.setChecked(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the sound defaults are applied only if defaults have not been
        // applied before, and existing values are never overwritten by this call.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.prefs_sounds, false);
        addPreferencesFromResource(R.xml.prefs_general);
        addPreferencesFromResource(R.xml.prefs_notifications);
        addPreferencesFromResource(R.xml.prefs_sounds);
    }

    @Override
    public void onPause() {
        // Casts the host to SettingsActivity and detaches its SessionSettings, matching the
        // registration in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(((SettingsActivity) getActivity()).preferenceManager);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(((SettingsActivity) getActivity()).preferenceManager);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Sound preferences build and show their own dialog; all other dialog preferences use the
        // library default.
        if (preference instanceof SoundPreference) {
            ((SoundPreference) preference).createDialog(getActivity().getLayoutInflater()).show();
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
