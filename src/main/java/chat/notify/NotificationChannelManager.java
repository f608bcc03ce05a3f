/*
 * Keeps the app's Android notification channels in step with the session's notification settings
 * and sound profile. Each event type has one channel, whose id is a type prefix plus a random
 * integer suffix. saveChannelId stores the current id in the profile, and later lookups, renames,
 * toggles and rebuilds all start from that stored id. syncChannels builds the wanted settings,
 * deletes device channels whose prefix matches no setting and creates channels for types that have
 * none, using ChannelFilters for the matching. Changes the system keeps fixed are made by deleting
 * the channel, creating one under a fresh id, saving that id and passing it to the app's listener
 * through onChannelChanged.
 */
package chat.notify;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.text.TextUtils;

import com.zopim.ZopimApp;
import com.zopim.android.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import app.preferences.SoundSettings;
import chat.notify.ChatEvent.ChatEventType;

/**
 * Manage Android Oreo Channels
 */
public class NotificationChannelManager {

    /**
     * Creates one channel from a setting and records its id in the profile under the setting's
     * event type, so that later calls reading the stored id find this channel.
     */
    private static void createChannel(ZopimApp app, ChannelSetting setting, NotificationManager notificationManager) {
        String channelId = setting.channelId;
        String channelLabel = app.getString(setting.labelRes);
        int importance = setting.importance;

        // An empty sound name gives a null URI, which setSound takes as no sound for the channel.
        Uri defaultSoundUri = getSoundUri(app, setting.soundResource);

        NotificationChannel channel = new NotificationChannel(channelId, channelLabel, importance);
        channel.setSound(defaultSoundUri, notificationSoundAttributes());
        // The group id must be one of the ids registered in createChannelGroups; syncChannels
        // registers the groups before it creates any channel.
        channel.setGroup(setting.group);
        channel.setShowBadge(setting.showBadge);
        // Stores the importance in the description as well, where isChannelEnabled reads it back.
        setChannelImportance(channel, importance);

        notificationManager.createNotificationChannel(channel);
        // Replaces any id stored earlier for this type, so older ids of the same type are no
        // longer looked up by the other methods.
        saveChannelId(app, setting.type, channel.getId());
    }

    /**
     * Renames existing channels to the current text of their label resources. The pairs come from
     * buildChannelLabels, which covers six event types. Empty stored ids and ids with no channel
     * on the device are skipped by renameChannel.
     */
    public static void refreshChannelNames(ZopimApp app) {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        for (ChannelLabel channelLabel : buildChannelLabels(app)) {
            renameChannel(notificationManager, channelLabel.channelId, app.getString(channelLabel.labelRes));
        }
    }

    /**
     * Registers the two groups that the settings refer to by id. Registering an existing group id
     * updates its name rather than adding a group, so calling this on every sync only refreshes
     * the names.
     */
    private static void createChannelGroups(final Context context, NotificationManager notificationManager) {
        notificationManager.createNotificationChannelGroups(new ArrayList<NotificationChannelGroup>() {{
            add(new NotificationChannelGroup("a.required.notifications", context.getString(R.string.zopim_android_settings_notification_channel_group1)));
            add(new NotificationChannelGroup("b.additional.notifications", context.getString(R.string.zopim_android_settings_notification_channel_group2)));
        }});
    }

    /**
     * Builds the wanted setting for each of seven event types. Switchable types get
     * IMPORTANCE_HIGH when their settings flag is on and IMPORTANCE_NONE when it is off. Chat
     * messages and disconnection are always HIGH, and the ongoing channel is LOW. Each setting
     * gets a freshly generated id, but syncChannels only uses that id for a type that no existing
     * channel matches, since matching ignores the random suffix.
     */
    private static List<ChannelSetting> buildChannelSettings(final ZopimApp app) {
        List<ChannelSetting> settings = new ArrayList<>();
        // Example: with incoming visitor notifications turned off, this setting carries
        // IMPORTANCE_NONE, and createChannel writes "0" into the channel description.
        int importance = app.getSessionManager().getNotificationSettings().isIncomingVisitorNotificationsEnabled() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE;
        settings.add(new ChannelSetting(ChatEventType.INCOMING_VISITOR, generateChannelId("incoming.visitor"), "b.additional.notifications", R.string.zopim_android_settings_notification_channel_incoming_visitor, importance, app.getSessionManager().getProfile().getIncomingVisitorSound(), true));

        importance = app.getSessionManager().getNotificationSettings().isChatRequestNotificationsEnabled() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE;
        settings.add(new ChannelSetting(ChatEventType.INCOMING_CHAT, generateChannelId("chat.request"), "a.required.notifications", R.string.zopim_android_settings_notification_channel_chat_requests, importance, app.getSessionManager().getProfile().getIncomingChatSound(), true));

        settings.add(new ChannelSetting(ChatEventType.INCOMING_MESSAGE, generateChannelId("chat.message"), "a.required.notifications", R.string.zopim_android_settings_notification_channel_chat_messages, NotificationManager.IMPORTANCE_HIGH, app.getSessionManager().getProfile().getIncomingMessageSound(), true));

        importance = app.getSessionManager().getNotificationSettings().isTriggerNotificationsEnabled() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE;
        settings.add(new ChannelSetting(ChatEventType.TRIGGER_ACTIVATED, generateChannelId("trigger"), "b.additional.notifications", R.string.zopim_android_settings_notification_channel_triggered_visitor, importance, app.getSessionManager().getProfile().getTriggerActivatedSound(), true));

        // Disconnection and ongoing pass false for the badge flag, the same value
        // updateBadgeDefaults enforces on existing channels.
        settings.add(new ChannelSetting(ChatEventType.DISCONNECTED, generateChannelId("disconnection"), "a.required.notifications", R.string.zopim_android_settings_sound_disconnection_title, NotificationManager.IMPORTANCE_HIGH, app.getSessionManager().getProfile().getDisconnectedSound(), false));

        settings.add(new ChannelSetting(ChatEventType.ONGOING, generateChannelId("other"), "a.required.notifications", R.string.zopim_android_settings_notification_channel_other, NotificationManager.IMPORTANCE_LOW, app.getSessionManager().getProfile().getOngoingSound(), false));

        importance = app.getSessionManager().getNotificationSettings().isOperatingHoursNotificationsEnabled() ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE;
        settings.add(new ChannelSetting(ChatEventType.OPERATING_HOURS, generateChannelId("operating_hours"), "a.required.notifications", R.string.zopim_android_chat_hours_settings_notification_title, importance, app.getSessionManager().getProfile().getOperatingHoursSound(), true));
        return settings;
    }

    /**
     * Appends a random int, which may be negative, e.g. "trigger.-1234". ChannelFilters compares
     * ids without the part after the last '.', so any two ids built from the same type match each
     * other. The new suffix gives a recreated channel an id different from the one just deleted.
     */
    static String generateChannelId(String type) {
        return type + "." + new SecureRandom().nextInt();
    }

    /**
     * Pairs each type's stored channel id with its label resource. An id that is empty is skipped
     * later in renameChannel.
     */
    private static List<ChannelLabel> buildChannelLabels(final ZopimApp app) {
        return new ArrayList<ChannelLabel>() {{
            add(new ChannelLabel(app.getSessionManager().getProfile().getVisitorChannelId(), R.string.zopim_android_settings_notification_channel_incoming_visitor));
            add(new ChannelLabel(app.getSessionManager().getProfile().getChatChannelId(), R.string.zopim_android_settings_notification_channel_chat_requests));
            add(new ChannelLabel(app.getSessionManager().getProfile().getMessageChannelId(), R.string.zopim_android_settings_notification_channel_chat_messages));
            add(new ChannelLabel(app.getSessionManager().getProfile().getTriggerChannelId(), R.string.zopim_android_settings_notification_channel_triggered_visitor));
            add(new ChannelLabel(app.getSessionManager().getProfile().getDisconnectedChannelId(), R.string.zopim_android_settings_sound_disconnection_title));
            add(new ChannelLabel(app.getSessionManager().getProfile().getOngoingChannelId(), R.string.zopim_android_settings_notification_channel_other));
        }};
    }

    /**
     * Shared by createChannel and recreateChannel, so every sound set here uses notification usage
     * with a music content type.
     */
    private static AudioAttributes notificationSoundAttributes() {
        return new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
    }

    private static Uri getSoundUri(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else {
            int soundId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
        }
    }

    /**
     * Treats a channel as enabled unless its importance is IMPORTANCE_NONE. The importance is read
     * first from the description, where setChannelImportance writes it as text: "0" (NONE) gives
     * false and "4" (HIGH) gives true. A null or non-numeric description makes parseInt throw
     * NumberFormatException, and the channel's live importance is used instead. A null channel
     * counts as disabled.
     */
    private static boolean isChannelEnabled(NotificationChannel channel) {
        boolean enabled = false;

        if (channel != null) {
            try {
                enabled = Integer.parseInt(channel.getDescription()) != NotificationManager.IMPORTANCE_NONE;
            } catch (NumberFormatException e) {
                enabled = channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }

        return enabled;
    }

    /**
     * Matches existing channels with config list. Creates missing channels and deletes extra channels as needed.
     */
    static void syncChannels(ZopimApp app) {
        // A null app ends the sync with nothing changed, since the settings and profile come from
        // it.
        if (app == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Groups are registered first so the channels created below can be placed in them.
        createChannelGroups(app, notificationManager);

        //match channel with configured setting
        //existing out of settings mean they are obsolete. i.e delete channel
        //settings out of existing mean they are new. i.e create channel
        List<NotificationChannel> existingChannels = notificationManager.getNotificationChannels();
        // Each setting carries a new random id, but matching strips the suffix. A type that
        // already has a channel therefore keeps that channel and its stored id, and only unmatched
        // types use the new id.
        List<ChannelSetting> settings = buildChannelSettings(app);

        // Every channel of the app whose type prefix matches no setting is deleted, whatever its
        // importance or sound.
        List<NotificationChannel> obsoleteChannels = ChannelFilters.channelsWithoutSettings(existingChannels, settings);
        for (NotificationChannel channel : obsoleteChannels) {
            try {
                notificationManager.deleteNotificationChannel(channel.getId());
            } catch (SecurityException e) {
                //noinspection all
                throw e;
            }
        }

        // Matched against the list read before the deletions. The channels deleted above matched
        // no setting, so they cannot change this result.
        List<ChannelSetting> settingsWithoutChannels = ChannelFilters.settingsWithoutChannels(settings, existingChannels);
        for (ChannelSetting setting : settingsWithoutChannels) {
            // createChannel saves each new id to the profile, so the stored id for a newly created
            // type points at the channel made here.
            createChannel(app, setting, notificationManager);
        }
    }

    /**
     * Maps the event type to the profile field that holds its channel id. An event type with no
     * case here stores nothing.
     */
    private static void saveChannelId(ZopimApp app, ChatEventType chatEventType, String channelId) {
        switch (chatEventType) {
            case INCOMING_VISITOR:
                app.getSessionManager().getProfile().setVisitorChannelId(channelId);
                break;
            case INCOMING_CHAT:
                app.getSessionManager().getProfile().setChatChannelId(channelId);
                break;
            case INCOMING_MESSAGE:
                app.getSessionManager().getProfile().setMessageChannelId(channelId);
                break;
            case TRIGGER_ACTIVATED:
                app.getSessionManager().getProfile().setTriggerChannelId(channelId);
                break;
            case DISCONNECTED:
                app.getSessionManager().getProfile().setDisconnectedChannelId(channelId);
                break;
            case ONGOING:
                app.getSessionManager().getProfile().setOngoingChannelId(channelId);
                break;
            case OPERATING_HOURS:
                app.getSessionManager().getProfile().setOperatingHoursChannelId(channelId);
                break;
        }
    }

    /**
     * Writes the importance a second time as decimal text in the description, e.g. IMPORTANCE_HIGH
     * becomes "4". isChannelEnabled parses this text back.
     */
    private static void setChannelImportance(NotificationChannel channel, int importance) {
        channel.setImportance(importance);
        channel.setDescription(String.valueOf(importance));
    }

    /**
     * Calling createNotificationChannel with an existing id updates that channel's name instead of
     * adding a channel. Empty ids and ids with no channel on the device are skipped.
     */
    private static void renameChannel(NotificationManager notificationManager, String channelId, String channelLabel) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel != null) {
            channel.setName(channelLabel);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Rebuilds a channel under a new id only when its badge flag differs from showBadge.
     * Re-creating an existing id updates only a few fields such as the name, so a different badge
     * flag needs a new channel. The new id is saved and sent to the listener.
     */
    private static void updateShowBadge(ZopimApp app, NotificationManager notifManager, ChatEventType chatEventType, String channelId, String type, boolean showBadge) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        NotificationChannel currentChannel = notifManager.getNotificationChannel(channelId);
        if (currentChannel == null) {
            return;
        }
        // Example: the ongoing channel currently shows a badge and showBadge is false, so the
        // channel is rebuilt. If both are false, nothing happens.
        boolean hasChanges = showBadge != currentChannel.canShowBadge();

        if (hasChanges) {
            notifManager.deleteNotificationChannel(channelId);

            String newChannelId = generateChannelId(type);
            // The rebuilt channel takes only the old channel's name and importance, plus the new
            // badge flag.
            NotificationChannel rebuiltChannel = new NotificationChannel(newChannelId, currentChannel.getName(), currentChannel.getImportance());
            rebuiltChannel.setShowBadge(showBadge);
            notifManager.createNotificationChannel(rebuiltChannel);

            saveChannelId(app, chatEventType, rebuiltChannel.getId());

            if (app.getNotificationManager() != null) {
                app.getNotificationManager().onChannelChanged(chatEventType, newChannelId);
            }
        }
    }

    /**
     * Save a channel's sound preferences if different from original
     */
    public static void updateChannelSounds(ZopimApp app) {
        // Each block below loads one type's stored channel. Missing channels and channels without
        // a sound are skipped.
        NotificationManager notifManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifManager == null) {
            return;
        }

        // custom is the text stored as a type's sound name when its channel's sound no longer
        // equals the URI built from the profile's sound name.
        SoundSettings userProfile = app.getSessionManager().getProfile();
        String custom = app.getString(R.string.zopim_android_settings_device_sound);

        NotificationChannel notificationChannel = notifManager.getNotificationChannel(userProfile.getVisitorChannelId());
        if (notificationChannel != null && notificationChannel.getSound() != null) {
            // Example: the profile name resolves to URI U. A channel still playing U leaves the
            // profile as it is, and any other URI replaces the name with custom. An empty profile
            // name gives a null URI, so any channel that has a sound counts as changed.
            boolean soundChanged = !notificationChannel.getSound().equals(getSoundUri(app, userProfile.getIncomingVisitorSound()));
            if (soundChanged) {
                userProfile.setSound(ChatEventType.INCOMING_VISITOR, custom);
            }
        }

        notificationChannel = notifManager.getNotificationChannel(userProfile.getChatChannelId());
        if (notificationChannel != null && notificationChannel.getSound() != null) {
            boolean soundChanged = !notificationChannel.getSound().equals(getSoundUri(app, userProfile.getIncomingChatSound()));
            if (soundChanged) {
                userProfile.setSound(ChatEventType.INCOMING_CHAT, custom);
            }
        }

        notificationChannel = notifManager.getNotificationChannel(userProfile.getMessageChannelId());
        if (notificationChannel != null && notificationChannel.getSound() != null) {
            boolean soundChanged = !notificationChannel.getSound().equals(getSoundUri(app, userProfile.getIncomingMessageSound()));
            if (soundChanged) {
                userProfile.setSound(ChatEventType.INCOMING_MESSAGE, custom);
            }
        }

        notificationChannel = notifManager.getNotificationChannel(userProfile.getTriggerChannelId());
        if (notificationChannel != null && notificationChannel.getSound() != null) {
            boolean soundChanged = !notificationChannel.getSound().equals(getSoundUri(app, userProfile.getTriggerActivatedSound()));
            if (soundChanged) {
                userProfile.setSound(ChatEventType.TRIGGER_ACTIVATED, custom);
            }
        }

        notificationChannel = notifManager.getNotificationChannel(userProfile.getOperatingHoursChannelId());
        if (notificationChannel != null && notificationChannel.getSound() != null) {
            boolean soundChanged = !notificationChannel.getSound().equals(getSoundUri(app, userProfile.getOperatingHoursSound()));
            if (soundChanged) {
                userProfile.setSound(ChatEventType.OPERATING_HOURS, custom);
            }
        }

        notificationChannel = notifManager.getNotificationChannel(userProfile.getDisconnectedChannelId());
        if (notificationChannel != null && notificationChannel.getSound() != null) {
            boolean soundChanged = !notificationChannel.getSound().equals(getSoundUri(app, userProfile.getDisconnectedSound()));
            if (soundChanged) {
                userProfile.setSound(ChatEventType.DISCONNECTED, custom);
            }
        }
    }

    /**
     * Brings a switchable channel in line with isActive. When the enabled state differs, the
     * channel is deleted and created again with HIGH or NONE importance; when the states are
     * equal, it is left untouched. Group and badge flag come from the old channel, label and sound
     * come from the arguments, and createChannel saves the new id.
     */
    private static void toggleChannel(ZopimApp app, NotificationManager notifManager, ChatEventType chatEventType, String channelId, String type, boolean isActive, int labelRes, String soundResource) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        NotificationChannel currentChannel = notifManager.getNotificationChannel(channelId);//existing channel
        if (currentChannel == null) {
            return;
        }
        boolean currentState = isChannelEnabled(currentChannel);//current channel state

        // XOR is true only when the wanted and current states differ, e.g. isActive true for a
        // channel whose description reads "0".
        boolean hasChanges = isActive ^ currentState; //if there is difference between current & new state

        if (hasChanges) {
            notifManager.deleteNotificationChannel(channelId);

            // A fresh suffix is used because re-creating the same id does not reliably change an
            // existing channel's importance.
            String newChannelId = generateChannelId(type);
            // The rebuilt channel is only ever fully on (HIGH) or off (NONE), whatever importance
            // it had before.
            int newImportance = isActive ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE;
            ChannelSetting newSetting = new ChannelSetting(chatEventType, newChannelId, currentChannel.getGroup(), labelRes, newImportance, soundResource, currentChannel.canShowBadge());
            createChannel(app, newSetting, notifManager);

            if (app.getNotificationManager() != null) {
                app.getNotificationManager().onChannelChanged(chatEventType, newChannelId);
            }
        }
    }

    /**
     * Rebuilds one type's channel under a new id with the profile's current sound. It keeps the
     * old channel's name, importance, DND bypass, lights, vibration and lockscreen visibility. The
     * switch supplies each type's stored id, sound name, prefix, group and badge flag. These
     * mirror buildChannelSettings, so the rebuilt channel still matches its setting in
     * syncChannels.
     */
    public static void recreateChannel(ZopimApp app, ChatEventType chatEventType) {
        NotificationManager notifManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifManager == null) {
            return;
        }

        String channelId = null;
        String type = null;
        String resourceName = "";
        String group = null;
        boolean showBadge = false;

        switch (chatEventType) {
            case INCOMING_VISITOR:
                channelId = app.getSessionManager().getProfile().getVisitorChannelId();
                resourceName = app.getSessionManager().getProfile().getIncomingVisitorSound();
                type = "incoming.visitor";
                group = "b.additional.notifications";
                showBadge = true;
                break;
            case INCOMING_CHAT:
                channelId = app.getSessionManager().getProfile().getChatChannelId();
                resourceName = app.getSessionManager().getProfile().getIncomingChatSound();
                type = "chat.request";
                group = "a.required.notifications";
                showBadge = true;
                break;
            case INCOMING_MESSAGE:
                channelId = app.getSessionManager().getProfile().getMessageChannelId();
                resourceName = app.getSessionManager().getProfile().getIncomingMessageSound();
                type = "chat.message";
                group = "a.required.notifications";
                showBadge = true;
                break;
            case TRIGGER_ACTIVATED:
                channelId = app.getSessionManager().getProfile().getTriggerChannelId();
                resourceName = app.getSessionManager().getProfile().getTriggerActivatedSound();
                type = "trigger";
                group = "b.additional.notifications";
                showBadge = true;
                break;
            case DISCONNECTED:
                channelId = app.getSessionManager().getProfile().getDisconnectedChannelId();
                resourceName = app.getSessionManager().getProfile().getDisconnectedSound();
                type = "disconnection";
                group = "a.required.notifications";
                showBadge = false;
                break;
            case ONGOING:
                channelId = app.getSessionManager().getProfile().getOngoingChannelId();
                resourceName = app.getSessionManager().getProfile().getOngoingSound();
                type = "other";
                group = "a.required.notifications";
                showBadge = false;
                break;
            case OPERATING_HOURS:
                channelId = app.getSessionManager().getProfile().getOperatingHoursChannelId();
                resourceName = app.getSessionManager().getProfile().getOperatingHoursSound();
                type = "operating_hours";
                group = "a.required.notifications";
                showBadge = true;
                break;
        }

        // No stored id means there is no channel to rebuild.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        NotificationChannel oldChannel = notifManager.getNotificationChannel(channelId);
        // The old channel is read before it is deleted, and the delete call is made even when no
        // channel was found.
        notifManager.deleteNotificationChannel(channelId);//delete original channel so we can recreate it

        if (oldChannel == null) {
            return;
        }

        // Same type prefix, new random suffix, and the old channel's name and importance.
        NotificationChannel newChannel = new NotificationChannel(generateChannelId(type), oldChannel.getName(), oldChannel.getImportance());

        setChannelImportance(oldChannel, oldChannel.getImportance());
        newChannel.setGroup(group);
        // The sound always comes from the profile's sound name, not from the old channel.
        newChannel.setSound(getSoundUri(app, resourceName), notificationSoundAttributes());
        newChannel.setBypassDnd(oldChannel.canBypassDnd());//preserve dnd status
        newChannel.setLightColor(oldChannel.getLightColor()); //preserve led status
        newChannel.setShowBadge(showBadge);
        newChannel.setVibrationPattern(oldChannel.getVibrationPattern()); //preserve vibrate pattern
        newChannel.setLockscreenVisibility(oldChannel.getLockscreenVisibility()); //preserve lockscreen visibility
        newChannel.enableLights(oldChannel.shouldShowLights());
        newChannel.enableVibration(oldChannel.shouldVibrate());

        notifManager.createNotificationChannel(newChannel);
        // Saved to the profile before the listener is told, so the stored id and the argument
        // passed on agree.
        saveChannelId(app, chatEventType, newChannel.getId());

        app.getNotificationManager().onChannelChanged(chatEventType, newChannel.getId());
    }

    /**
     * Toggle channels by deleting then recreating new ones
     */
    public static void refreshChannels(ZopimApp app) {
        // Covers the four types whose importance in buildChannelSettings follows a settings flag.
        // Each call rebuilds a channel only if its enabled state differs from that flag.
        NotificationManager notifManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifManager == null) {
            return;
        }

        //toggle incoming visitor
        toggleChannel(app, notifManager, ChatEventType.INCOMING_VISITOR, app.getSessionManager().getProfile().getVisitorChannelId(), "incoming.visitor", app.getSessionManager().getNotificationSettings().isIncomingVisitorNotificationsEnabled(), R.string.zopim_android_settings_notification_channel_incoming_visitor, app.getSessionManager().getProfile().getIncomingVisitorSound());

        //toggle incoming chats
        toggleChannel(app, notifManager, ChatEventType.INCOMING_CHAT, app.getSessionManager().getProfile().getChatChannelId(), "chat.request", app.getSessionManager().getNotificationSettings().isChatRequestNotificationsEnabled(), R.string.zopim_android_settings_notification_channel_chat_requests, app.getSessionManager().getProfile().getIncomingChatSound());

        //toggle trigger activation
        toggleChannel(app, notifManager, ChatEventType.TRIGGER_ACTIVATED, app.getSessionManager().getProfile().getTriggerChannelId(), "trigger", app.getSessionManager().getNotificationSettings().isTriggerNotificationsEnabled(), R.string.zopim_android_settings_notification_channel_triggered_visitor, app.getSessionManager().getProfile().getTriggerActivatedSound());

        //toggle operating hours
        toggleChannel(app, notifManager, ChatEventType.OPERATING_HOURS, app.getSessionManager().getProfile().getOperatingHoursChannelId(), "operating_hours", app.getSessionManager().getNotificationSettings().isOperatingHoursNotificationsEnabled(), R.string.zopim_android_chat_hours_settings_notification_title, app.getSessionManager().getProfile().getOperatingHoursSound());
    }

    /**
     * Rebuilds the ongoing and disconnection channels without a badge when they currently show
     * one. This matches the false badge flag their settings use in buildChannelSettings.
     */
    public static void updateBadgeDefaults(ZopimApp app) {
        NotificationManager notifManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifManager == null) {
            return;
        }

        SoundSettings userProfile = app.getSessionManager().getProfile();
        updateShowBadge(app, notifManager, ChatEventType.ONGOING, userProfile.getOngoingChannelId(), "other", false);
        updateShowBadge(app, notifManager, ChatEventType.DISCONNECTED, userProfile.getDisconnectedChannelId(), "disconnection", false);
    }

    /**
     * Store channel as settings cache
     */
    private static void saveChannelEnabled(ZopimApp app, NotificationManager notifManager, String channelId, String pref) {
        // An empty id, or a channel that is no longer on the device, leaves the flag under pref
        // unchanged.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        NotificationChannel channel = notifManager.getNotificationChannel(channelId);
        if (channel != null) {
            // The enabled state follows isChannelEnabled, so it reflects the description written
            // when the channel was created, or the live importance if the description does not
            // parse.
            app.getSessionManager().getNotificationSettings().setNotificationFlag(pref, isChannelEnabled(channel));
        }
    }

    /**
     * Copies the device state of three switchable channels back into their settings flags, so
     * those flags follow the channels as they now are.
     */
    public static void saveChannelStates(ZopimApp app) {
        NotificationManager notifManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifManager == null) {
            return;
        }

        saveChannelEnabled(app, notifManager, app.getSessionManager().getProfile().getVisitorChannelId(), "notify_incoming_visitors");
        saveChannelEnabled(app, notifManager, app.getSessionManager().getProfile().getChatChannelId(), "notify_incoming_chats");
        saveChannelEnabled(app, notifManager, app.getSessionManager().getProfile().getTriggerChannelId(), "notify_triggers");
    }

    /**
     * Pairs a stored channel id with the string resource for its name, for use by
     * refreshChannelNames.
     */
    private static class ChannelLabel {
        final String channelId;
        final int labelRes;

        ChannelLabel(String channelId, int labelRes) {
            this.channelId = channelId;
            this.labelRes = labelRes;
        }
    }
}
