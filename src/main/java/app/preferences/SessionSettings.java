/*
 * Keeps session state (login, status, geo, cluster, registration id, staging flag, seen-login)
 * cached from SharedPreferences, with setters that update the field and persist it. It also holds
 * injected identity, notification and sound settings, and passes SharedPreferences change notices
 * on to a list of SettingListener objects. registerListeners must run after injection, because it
 * adds the injected notification and profile objects.
 */
package app.preferences;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import app.support.Logger;
import app.support.LoggerFactory;

public class SessionSettings implements SettingsProvider, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(SessionSettings.class);

    private final SharedPreferences preferences;

    private boolean stagingDomainEnabled;
    private String registrationId;
    private boolean pushNotification;
    private String geo;
    private String cluster;
    private boolean loggedIn;
    private int status;
    private boolean seenLogin;
    /**
     * Package-private so SessionSettingsInjector can set these after construction; they are null
     * until then.
     */
    UserIdentity identity;
    NotificationSettings notificationSettings;
    SoundSettings profile;
    /**
     * Created lazily by addListener; null means no listener was ever added, and change notices are
     * then dropped.
     */
    private List<SettingListener> listeners;

    public SessionSettings(SharedPreferences prefs) {
        preferences = prefs;

        stagingDomainEnabled = prefs.getBoolean("staging_domain_enabled", false);
        pushNotification = prefs.getBoolean("push_notification", false);
        loggedIn = prefs.getBoolean("LOGGED_IN_KEY", false);
        seenLogin = prefs.getBoolean("SEEN_LOGIN_KEY", false);
        // Status defaults to 0, and geo, cluster and registration id default to null, when they
        // were never stored.
        status = prefs.getInt("STATUS_KEY", 0);
        registrationId = prefs.getString("registration_id", null);

        geo = prefs.getString("GEO_KEY", null);
        cluster = prefs.getString("CLUSTER_KEY", null);

        // Runs on every construction, but writes only when the legacy key is still present.
        clearOnboardingFlag();
    }

    // Clean up for old preference flag.
    private void clearOnboardingFlag() {
        if (preferences.contains("onboarding.dialog.seen")) {
            preferences.edit().remove("onboarding.dialog.seen").apply();
        }
    }

    @Override
    public SoundSettings getProfile() {
        return profile;
    }

    @Override
    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public void addListener(SettingListener listener) {
        // Duplicates are skipped, so calling registerListeners twice adds each object once.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerListeners() {
        // Run this after injection; calling it earlier would add null entries that
        // onSharedPreferenceChanged would then call.
        addListener(notificationSettings);
        addListener(profile);
    }

    public String getCluster() {
        return cluster;
    }

    public String getGeo() {
        return geo;
    }

    public UserIdentity getIdentity() {
        return identity;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getStatus() {
        logger.debug("Getting Status [%s]", status);
        return status;
    }

    public boolean isLoggedIn() {
        logger.debug("Getting LoggedIn [%s]", loggedIn);
        return loggedIn;
    }

    /**
     * Autoboxed from the primitive field, so this never returns null.
     */
    public Boolean getSeenLogin() {
        return seenLogin;
    }

    public boolean isStagingDomainEnabled() {
        logger.debug("Getting StagingDomainEnabled [%s]", stagingDomainEnabled);
        return stagingDomainEnabled;
    }

    public void removeListener(SettingListener listener) {
        if (listeners != null) {
            // Removing a listener that is absent, or removing before any add, does nothing.
            listeners.remove(listener);
        }
    }

    public void unregisterListeners() {
        removeListener(notificationSettings);
        removeListener(profile);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            return;
        }

        if (listeners == null) {
            return;
        }

        // Every key goes to every listener in the order they were added, and each listener picks
        // out the keys it handles.
        for (SettingListener listener : listeners) {
            listener.onSettingChanged(key);
        }
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
        preferences.edit().putString("CLUSTER_KEY", cluster).apply();
    }

    public void setGeo(String geo) {
        this.geo = geo;
        preferences.edit().putString("GEO_KEY", geo).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        logger.verbose("Setting LoggedIn [%s]", loggedIn);
        this.loggedIn = loggedIn;
        preferences.edit().putBoolean("LOGGED_IN_KEY", this.loggedIn).apply();
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        preferences.edit().putString("registration_id", registrationId).apply();
    }

    /**
     * One-way: nothing here sets seenLogin back to false.
     */
    public void markLoginSeen() {
        seenLogin = true;
        preferences.edit().putBoolean("SEEN_LOGIN_KEY", true).apply();
    }

    public void setStatus(int status) {
        logger.verbose("Setting Status [%s]", status);
        this.status = status;
        preferences.edit().putInt("STATUS_KEY", status).apply();
    }

    /**
     * Callback for one changed preference key, called by onSharedPreferenceChanged.
     */
    public interface SettingListener {

        void onSettingChanged(String key);
    }
}
