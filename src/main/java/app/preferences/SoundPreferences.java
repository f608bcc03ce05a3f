/*
 * Caches per-event notification sound names and notification channel ids over SharedPreferences:
 * sounds fall back to fixed names, channel ids to null. Channel setters write both the field and
 * storage. setSound writes only storage, and the cached sound fields change through
 * onSettingChanged, which rereads the key, or through the public per-sound setters, which touch
 * only the field. Getters return the cached fields without reading storage.
 */
package app.preferences;

import android.content.SharedPreferences;

import app.support.Logger;
import app.support.LoggerFactory;

import chat.notify.ChatEvent;

/**
 * Sound choices and channel ids are kept in fields read from SharedPreferences once, at
 * construction.
 */
public class SoundPreferences implements SoundSettings {
    private static final Logger logger = LoggerFactory.getLogger(SoundPreferences.class);

    /**
     * Backing store. Every setter except the per-sound ones writes through it with apply(), which
     * commits in the background.
     */
    private final SharedPreferences preferences;

    /**
     * Sound names per event. After construction each holds the stored value or its default, and is
     * later replaced only by onSettingChanged or the per-sound setters.
     */
    private String incomingVisitorSound;
    private String chatRequestSound;
    private String incomingMessageSound;
    private String triggerActivatedSound;
    private String disconnectionSound;
    private String operatingHoursSound;
    /**
     * Notification channel ids stay null until one is stored, so callers must handle null before a
     * channel has been set.
     */
    private String incomingVisitorChannel;
    private String chatRequestChannel;
    private String incomingMessageChannel;
    private String triggeredChannel;
    private String disconnectionChannel;
    private String otherChannel;
    private String operatingHoursChannel;

    public SoundPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        // These defaults match the ones used in onSettingChanged, so a key that is absent reads
        // back the same sound at startup and after a change event.
        this.incomingVisitorSound = preferences.getString("incoming_visitor", "none");
        this.chatRequestSound = preferences.getString("chat_request", "ohoh");
        this.incomingMessageSound = preferences.getString("incoming_message", "dong");
        this.triggerActivatedSound = preferences.getString("trigger_activated", "knockknock");
        this.disconnectionSound = preferences.getString("disconnection", "whizz");
        this.operatingHoursSound = preferences.getString("operating_hours", "alert");

        // No default here: an absent key leaves the channel field null.
        this.incomingVisitorChannel = preferences.getString("incoming_visitor_channel", null);
        this.chatRequestChannel = preferences.getString("chat_request_channel", null);
        this.incomingMessageChannel = preferences.getString("incoming_message_channel", null);
        this.triggeredChannel = preferences.getString("triggered_channel", null);
        this.disconnectionChannel = preferences.getString("disconnection_channel", null);
        this.otherChannel = preferences.getString("other_channel", null);
        this.operatingHoursChannel = preferences.getString("operating_hours_channel", null);

        // Runs after every field is loaded, because the migration inspects the loaded sound
        // fields.
        migrateOldSoundValues();
    }

    /**
     * For each of the six sound keys, a loaded value of "ougoingim" is replaced by "outgoingim" in
     * both the field and storage, so later reads see only the new value. Keys holding anything
     * else are left untouched.
     */
    private void migrateOldSoundValues() {
        if (incomingVisitorSound != null && incomingVisitorSound.equals("ougoingim")) {
            incomingVisitorSound = "outgoingim";
            // Each match commits its own edit, so the new value is persisted even if nothing else
            // is ever written.
            preferences.edit().putString("incoming_visitor", "outgoingim").apply();
        }
        if (incomingMessageSound != null && incomingMessageSound.equals("ougoingim")) {
            incomingMessageSound = "outgoingim";
            preferences.edit().putString("incoming_message", "outgoingim").apply();
        }
        if (chatRequestSound != null && chatRequestSound.equals("ougoingim")) {
            chatRequestSound = "outgoingim";
            preferences.edit().putString("chat_request", "outgoingim").apply();
        }
        if (triggerActivatedSound != null && triggerActivatedSound.equals("ougoingim")) {
            triggerActivatedSound = "outgoingim";
            preferences.edit().putString("trigger_activated", "outgoingim").apply();
        }
        if (operatingHoursSound != null && operatingHoursSound.equals("ougoingim")) {
            operatingHoursSound = "outgoingim";
            preferences.edit().putString("operating_hours", "outgoingim").apply();
        }
        if (disconnectionSound != null && disconnectionSound.equals("ougoingim")) {
            disconnectionSound = "outgoingim";
            preferences.edit().putString("disconnection", "outgoingim").apply();
        }
    }

    @Override
    public void setOngoingChannelId(String name) {
        // Writes the "other" channel, which getOngoingChannelId reads back.
        this.otherChannel = name;
        preferences.edit().putString("other_channel", name).apply();
    }

    @Override
    public void setDisconnectedChannelId(String name) {
        // The field is set first, so the matching getter returns the new id at once while apply()
        // finishes writing in the background.
        this.disconnectionChannel = name;
        preferences.edit().putString("disconnection_channel", name).apply();
    }

    @Override
    public void setChatChannelId(String name) {
        this.chatRequestChannel = name;
        preferences.edit().putString("chat_request_channel", name).apply();
    }

    @Override
    public void setVisitorChannelId(String name) {
        this.incomingVisitorChannel = name;
        preferences.edit().putString("incoming_visitor_channel", name).apply();
    }

    /**
     * Writes the operating hours channel, which getOperatingHoursChannelId returns.
     */
    @Override
    public void setOperatingHoursChannelId(String name) {
        this.operatingHoursChannel = name;
        preferences.edit().putString("operating_hours_channel", name).apply();
    }

    @Override
    public void setMessageChannelId(String name) {
        this.incomingMessageChannel = name;
        preferences.edit().putString("incoming_message_channel", name).apply();
    }

    @Override
    public void setTriggerChannelId(String triggeredChannel) {
        // The parameter has the same name as the field, so the this. prefix is what makes this
        // assign the field.
        this.triggeredChannel = triggeredChannel;
        preferences.edit().putString("triggered_channel", triggeredChannel).apply();
    }

    @Override
    public String getVisitorChannelId() {
        return incomingVisitorChannel;
    }

    @Override
    public String getChatChannelId() {
        return chatRequestChannel;
    }

    @Override
    public String getMessageChannelId() {
        return incomingMessageChannel;
    }

    @Override
    public String getTriggerChannelId() {
        return triggeredChannel;
    }

    @Override
    public String getDisconnectedChannelId() {
        return disconnectionChannel;
    }

    @Override
    public String getOngoingChannelId() {
        return otherChannel;
    }

    @Override
    public String getOperatingHoursChannelId() {
        return operatingHoursChannel;
    }

    @Override
    public String getDisconnectedSound() {
        return disconnectionSound;
    }

    @Override
    public String getOperatingHoursSound() {
        return operatingHoursSound;
    }

    /**
     * The ongoing ("other") channel is silent: it has no sound preference.
     */
    @Override
    public String getOngoingSound() {
        return null;
    }

    @Override
    public String getIncomingVisitorSound() {
        return incomingVisitorSound;
    }

    @Override
    public String getIncomingChatSound() {
        return chatRequestSound;
    }

    @Override
    public String getIncomingMessageSound() {
        return incomingMessageSound;
    }

    @Override
    public String getTriggerActivatedSound() {
        return triggerActivatedSound;
    }

    /**
     * Only persists the sound; the cached field for that event keeps its old value until
     * onSettingChanged runs for the key. Any event type not listed writes nothing.
     */
    @Override
    public void setSound(ChatEvent.ChatEventType eventType, String sound) {
        switch (eventType) {
            case INCOMING_VISITOR:
                preferences.edit().putString("incoming_visitor", sound).apply();
                break;
            case INCOMING_CHAT:
                preferences.edit().putString("chat_request", sound).apply();
                break;
            case INCOMING_MESSAGE:
                preferences.edit().putString("incoming_message", sound).apply();
                break;
            case TRIGGER_ACTIVATED:
                preferences.edit().putString("trigger_activated", sound).apply();
                break;
            case OPERATING_HOURS:
                preferences.edit().putString("operating_hours", sound).apply();
                break;
            case DISCONNECTED:
                preferences.edit().putString("disconnection", sound).apply();
                break;
        }
    }

    /**
     * The per-sound setters change only the cached field, never storage; onSettingChanged calls
     * them after rereading a key.
     */
    public void setChatRequestSound(String sound) {
        logger.verbose("Setting mChatRequestSound [%s]",sound);
        this.chatRequestSound = sound;
    }

    public void setDisconnectionSound(String sound) {
        logger.verbose("Setting incomingVisitorSound [%s]",sound);
        this.disconnectionSound = sound;
    }

    public void setIncomingMessageSound(String sound) {
        logger.verbose("Setting mIncomingMessageSound [%s]",sound);
        this.incomingMessageSound = sound;
    }

    public void setIncomingVisitorSound(String sound) {
        logger.verbose("Setting incomingVisitorSound [%s]",sound);
        this.incomingVisitorSound = sound;
    }

    public void setOperatingHoursSound(String sound) {
        logger.verbose("Setting operating hours sound [%s]",sound);
        this.operatingHoursSound = sound;
    }

    public void setTriggerActivatedSound(String sound) {
        logger.verbose("Setting mTriggerActivatedSound [%s]",sound);
        this.triggerActivatedSound = sound;
    }

    /**
     * Rereads a changed key with the same defaults as the constructor and passes it to the
     * matching per-sound setter. Channel keys and unknown keys are ignored. A null key throws,
     * because a switch on a String calls its hashCode.
     */
    @Override
    public void onSettingChanged(String key) {
        switch (key) {
            case "incoming_visitor":
                setIncomingVisitorSound(preferences.getString(key, "none"));
                break;
            case "incoming_message":
                setIncomingMessageSound(preferences.getString(key, "dong"));
                break;
            case "trigger_activated":
                setTriggerActivatedSound(preferences.getString(key, "knockknock"));
                break;
            case "operating_hours":
                setOperatingHoursSound(preferences.getString(key, "alert"));
                break;
            case "chat_request":
                setChatRequestSound(preferences.getString(key, "ohoh"));
                break;
            case "disconnection":
                setDisconnectionSound(preferences.getString(key, "whizz"));
                break;
        }
    }
}
