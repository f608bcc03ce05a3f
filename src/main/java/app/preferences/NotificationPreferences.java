/*
 * Holds notification toggles backed by SharedPreferences, caching each flag in a field that the
 * constructor reads once. Getters return the cached fields. Most setters change only the cache;
 * setNotificationFlag and setAllowScreenshots also persist, and setPushNotifications only
 * persists. onSettingChanged is the listener path: when a stored key changes, it rereads the
 * boolean, updates the matching field through its setter and logs an analytics event with "yes" or
 * "no". The constructor also moves a legacy inverted icon flag to its current key.
 */
package app.preferences;

import android.content.SharedPreferences;

import app.support.Analytics;
import app.support.Logger;
import app.support.LoggerFactory;

public class NotificationPreferences implements NotificationSettings {

    private static final Logger logger = LoggerFactory.getLogger(NotificationPreferences.class);

    /**
     * Backing store; the constructor reads it, and the persisting setters and the icon migration
     * write to it.
     */
    private final SharedPreferences preferences;
    /**
     * Receives exactly one event for each key that onSettingChanged handles.
     */
    private final Analytics tracker;

    /**
     * Each flag mirrors one boolean preference key loaded in the constructor; after that it
     * changes only through its setter, including the setters called from onSettingChanged.
     */
    private boolean pushNotifications;
    private boolean incomingVisitorNotifications;
    private boolean operatingHoursNotifications;
    private boolean autoStart;
    private boolean serviceNotificationIcon;
    private boolean chatRequestNotifications;
    private boolean triggerNotifications;
    private boolean ledNotifications;
    private boolean vibrate;
    private boolean allowScreenshots;

    public NotificationPreferences(SharedPreferences preferences, Analytics tracker) {
        this.preferences = preferences;
        this.tracker = tracker;

        // These defaults apply only when a key was never stored: push, LED, chat, trigger and
        // operating-hours notifications default on, and the others default off.
        pushNotifications = preferences.getBoolean("push_notifications", true);
        autoStart = preferences.getBoolean("auto_start", false);
        vibrate = preferences.getBoolean("vibrate", false);
        ledNotifications = preferences.getBoolean("led_notifications", true);
        incomingVisitorNotifications = preferences.getBoolean("notify_incoming_visitors", false);
        chatRequestNotifications = preferences.getBoolean("notify_incoming_chats", true);
        triggerNotifications = preferences.getBoolean("notify_triggers", true);
        operatingHoursNotifications = preferences.getBoolean("notify_operating_hours", true);
        allowScreenshots = preferences.getBoolean("allow_screenshots", false);

        // Migrate the old "hide" flag to the "show" flag
        if (preferences.contains("hide_service_notification_icon") &&
                !preferences.contains("service_notification_icon")) {
            // Invert the boolean stored in prior versions
            boolean oldValue = preferences.getBoolean("hide_service_notification_icon", false);
            // Example: a stored hide flag of true becomes a show flag of false, and a hide flag of
            // false becomes true.
            boolean newValue = !oldValue;
            // Migration runs only when the legacy key exists and the new key does not; once the
            // new key is written, later constructions take the else branch.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("service_notification_icon", newValue).apply();

            serviceNotificationIcon = newValue;
            // The editor is reused after its first apply, so the second apply commits the removal
            // of the legacy key.
            editor.remove("hide_service_notification_icon");
            editor.apply();
        } else {
            // The default of true means the icon is shown unless a value was stored.
            serviceNotificationIcon = preferences.getBoolean("service_notification_icon", true);
        }
    }

    /**
     * Updates only the cache; setNotificationFlag writes the stored value.
     */
    public void setTriggerNotifications(boolean triggerNotifications) {
        logger.verbose("Setting Trigger notification [%s]", triggerNotifications);
        this.triggerNotifications = triggerNotifications;
    }

    public void setVibrate(boolean vibrate) {
        logger.verbose("Setting vibrate [%s]", vibrate);
        this.vibrate = vibrate;
    }

    @Override
    public void setPushNotifications(boolean enabled) {
        // Writes only the stored preference. The cached pushNotifications field changes only if
        // the resulting change notice reaches onSettingChanged, which calls
        // setPushNotificationsEnabled.
        preferences.edit().putBoolean("push_notifications", enabled).apply();
    }

    @Override
    public boolean isAllowScreenshots() {
        return allowScreenshots;
    }

    @Override
    public boolean isAutoTranslate() {
        // Read from preferences on every call rather than cached, defaulting to true;
        // onSettingChanged has no case for this key.
        return preferences.getBoolean("auto_translate", true);
    }

    @Override
    public boolean isIncomingVisitorNotificationsEnabled() {
        logger.debug("Getting incoming [%s]", incomingVisitorNotifications);
        return incomingVisitorNotifications;
    }

    @Override
    public boolean isOperatingHoursNotificationsEnabled() {
        logger.debug("Getting Operating Hours notification icon [%s]", operatingHoursNotifications);
        return operatingHoursNotifications;
    }

    @Override
    public boolean isPushNotificationsEnabled() {
        logger.debug("Getting PushEnabled [%s]", pushNotifications);
        return pushNotifications;
    }

    @Override
    public boolean isServiceNotificationIconShown() {
        logger.debug("Getting service notification icon [%s]", serviceNotificationIcon);
        return serviceNotificationIcon;
    }

    @Override
    public void setNotificationFlag(String key, boolean value) {
        // Handles only the four notify_ keys, each by updating the cache and then persisting; any
        // other key is silently ignored. Example: ("notify_triggers", false) sets
        // triggerNotifications to false and stores false.
        switch (key) {
            case "notify_operating_hours":
                setOperatingHoursNotifications(value);
                preferences.edit().putBoolean("notify_operating_hours", value).apply();
                break;
            case "notify_incoming_chats":
                setChatRequestNotifications(value);
                preferences.edit().putBoolean("notify_incoming_chats", value).apply();
                break;
            case "notify_triggers":
                setTriggerNotifications(value);
                preferences.edit().putBoolean("notify_triggers", value).apply();
                break;
            case "notify_incoming_visitors":
                setIncomingVisitorNotifications(value);
                preferences.edit().putBoolean("notify_incoming_visitors", value).apply();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other setters it also persists; onSettingChanged calls it, so a change notice
     * writes the same value back.
     */
    public void setAllowScreenshots(boolean allowScreenshots) {
        this.allowScreenshots = allowScreenshots;
        preferences.edit().putBoolean("allow_screenshots", allowScreenshots).apply();
    }

    @Override
    public boolean isAutoStart() {
        logger.debug("Getting AutoStart [%s]", autoStart);
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        logger.verbose("Setting AutoStart [%s]", autoStart);
        this.autoStart = autoStart;
    }

    public void setChatRequestNotifications(boolean chatRequestNotifications) {
        logger.verbose("Setting chat request [%s]", chatRequestNotifications);
        this.chatRequestNotifications = chatRequestNotifications;
    }

    public void setIncomingVisitorNotifications(boolean incomingVisitorNotifications) {
        logger.verbose("Setting incoming visitor [%s]", incomingVisitorNotifications);
        this.incomingVisitorNotifications = incomingVisitorNotifications;
    }

    @Override
    public boolean isTriggerNotificationsEnabled() {
        logger.debug("Getting trigger notification icon [%s]", triggerNotifications);
        return triggerNotifications;
    }

    @Override
    public boolean isChatRequestNotificationsEnabled() {
        logger.debug("Getting chat request [%s]", chatRequestNotifications);
        return chatRequestNotifications;
    }

    @Override
    public void onSettingChanged(String key) {
        String selected;
        boolean value;

        // There is no default branch, so unlisted keys, such as auto_translate, leave the cache
        // and analytics untouched.
        switch (key) {
            case "auto_start":
                value = preferences.getBoolean(key, false);
                setAutoStart(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("auto_run", "on", selected);
                break;
            case "push_notifications":
                // setPushNotificationsEnabled is used here instead of setPushNotifications, so the
                // cache is updated without writing the preference again.
                value = preferences.getBoolean(key, false);
                setPushNotificationsEnabled(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("push_notifications", "on", selected);
                break;
            case "led_notifications":
                value = preferences.getBoolean(key, false);
                setLedEnabled(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("led_notifications", "on", selected);
                break;
            case "vibrate":
                value = preferences.getBoolean(key, false);
                setVibrate(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("vibrate", "on", selected);
                break;
            case "notify_incoming_visitors":
                value = preferences.getBoolean(key, false);
                setIncomingVisitorNotifications(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("incoming_visitors_notifications", "on", selected);
                break;
            case "notify_incoming_chats":
                value = preferences.getBoolean(key, false);
                setChatRequestNotifications(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("chat_request_notifications", "on", selected);
                break;
            case "notify_triggers":
                value = preferences.getBoolean(key, false);
                setTriggerNotifications(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("trigger_notifications", "on", selected);
                break;
            case "notify_operating_hours":
                value = preferences.getBoolean(key, false);
                setOperatingHoursNotifications(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("operating_hours_notifications", "on", selected);
                break;
            case "allow_screenshots":
                value = preferences.getBoolean(key, false);
                // This case also writes the preference, through setAllowScreenshots.
                setAllowScreenshots(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("allow_screenshots", "on", selected);
                break;
            case "service_notification_icon":
                value = preferences.getBoolean(key, false);
                setServiceNotificationIcon(value);

                selected = value ? "yes" : "no";
                tracker.logEvent("service_notification", "on", selected);
                break;
        }
    }

    /**
     * Cache only; in this class the cache is set by onSettingChanged, and no method here writes
     * led_notifications.
     */
    public void setLedEnabled(boolean ledNotifications) {
        logger.verbose("Setting led [%s]", ledNotifications);
        this.ledNotifications = ledNotifications;
    }

    @Override
    public boolean isLedEnabled() {
        logger.debug("Getting led [%s]", ledNotifications);
        return ledNotifications;
    }

    public void setOperatingHoursNotifications(boolean operatingHoursNotifications) {
        logger.debug("Setting Operating Hours notification [%s]", operatingHoursNotifications);
        this.operatingHoursNotifications = operatingHoursNotifications;
    }

    /**
     * Cache-only counterpart of setPushNotifications, called by onSettingChanged.
     */
    public void setPushNotificationsEnabled(boolean pushNotifications) {
        logger.verbose("Setting PushEnabled [%s]", pushNotifications);
        this.pushNotifications = pushNotifications;
    }

    @Override
    public boolean isVibrateEnabled() {
        logger.debug("Getting vibrate [%s]", vibrate);
        return vibrate;
    }

    /**
     * Cache only; besides the constructor, the value is changed only by onSettingChanged for the
     * service_notification_icon key.
     */
    public void setServiceNotificationIcon(boolean serviceNotificationIcon) {
        logger.verbose("Setting chat request [%s]", serviceNotificationIcon);
        this.serviceNotificationIcon = serviceNotificationIcon;
    }
}
