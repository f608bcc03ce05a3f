/*
 * Turns chat events into Android notifications and keeps the sound, light and vibration
 * bookkeeping for them. Events arrive through onChatEvent, are moved to the main thread and routed
 * by dispatchNotification to one update method per type. Each update method lazily creates a
 * reusable builder on the profile's channel for its type, fills it, applies debounced sound and
 * vibration, and posts it under a fixed id from Notifications, so a newer post replaces the older
 * one. activeChatKey, set by onActiveChatChanged, keeps chat, message and trigger notifications
 * away for the chat already open. The ongoing status notification is attached to the running
 * service through startForeground, and upload progress and attachment errors go to
 * UploadNotifications unless suppressed.
 */
package chat.notify;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zendesk.attachment.AttachmentException;
import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.AgentStatus;
import com.zopim.ui.chat.AgentChatActivity;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.preferences.SettingsProvider;
import app.chat.session.ChatConnectionState;
import support.AppColors;
import app.support.AppUtils;
import app.support.Logger;
import app.support.LoggerFactory;

public class NotificationPresenter implements ChannelListener {
    private static final Logger log = LoggerFactory.getLogger(NotificationPresenter.class);

    /**
     * Window per sound category: a second sound or vibration of the same category within this many
     * milliseconds of the last one is skipped.
     */
    private static final long SOUND_DEBOUNCE_MS = 1000L;

    private final ZopimApp app;
    private final NotificationManager notificationManager;
    private final NotificationSounds sounds;
    private final SettingsProvider settings;

    /**
     * Builders are created on first use and then reused, so later posts only overwrite the fields
     * they set; onChannelChanged moves already-created ones onto a new channel id.
     */
    private NotificationCompat.Builder visitorBuilder;
    private NotificationCompat.Builder chatBuilder;
    private NotificationCompat.Builder messageBuilder;
    private NotificationCompat.Builder disconnectedBuilder;
    private NotificationCompat.Builder triggerBuilder;
    private NotificationCompat.Builder operatingHoursBuilder;

    private NotificationCompat.Builder ongoingBuilder;
    /**
     * Text last posted in the ongoing notification; updateOngoingNotification reposts only when
     * the new text differs, and resetting this to null forces the next update to post.
     */
    private String ongoingText;

    /**
     * Epoch-millisecond time of the last applied sound or vibration per category; each category is
     * debounced on its own, so a chat sound does not hold back a message sound.
     */
    private final Map<NotificationSounds.SoundCategory, Long> lastSoundTimes = new HashMap<>();
    private final Map<NotificationSounds.SoundCategory, Long> lastVibrateTimes = new HashMap<>();

    /**
     * Key of the chat currently on screen, compared by isActiveChat; null or empty means no chat
     * counts as open.
     */
    private String activeChatKey;
    /**
     * Chat id of the most recently posted message notification, read by clearMessageNotification.
     */
    private String lastMessageKey;
    /**
     * When true, upload progress and attachment errors are not shown; completed uploads and
     * cancellation still reach UploadNotifications.
     */
    private boolean suppressed = false;

    private UploadNotifications uploadNotifications;

    public NotificationPresenter(Application application, NotificationSounds sounds,
                                 SettingsProvider settings) {
        this.app = (ZopimApp) application;
        this.sounds = sounds;
        this.settings = settings;
        this.notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are synced and their states saved before any builder is created on one of the
        // profile's channel ids.
        NotificationChannelManager.syncChannels(app);
        NotificationChannelManager.saveChannelStates(app);
        this.uploadNotifications = new UploadNotifications(app, notificationManager);
    }

    /**
     * Posts the incoming-chat notification, or, when that chat is already open, only plays the
     * incoming-chat sound and posts nothing.
     */
    private void updateIncomingChatNotification(String visitorName, String message,
                                                String unreadCount, String key, boolean restricted) {
        log.debug("Updating incoming chat notification [%s]", message);
        if (!settings.getNotificationSettings().isChatRequestNotificationsEnabled()) {
            return;
        }

        // The visitor key is rewritten to the chat-channel form that activeChatKey holds, e.g.
        // "visitor:123" becomes "#supportchat:123"; a null key skips the active check entirely.
        String chatKey = key != null ? key.replace("visitor:", "#supportchat:") : null;
        if (chatKey != null && isActiveChat(chatKey)) {
            sounds.playSound(NotificationSounds.SoundCategory.INCOMING_CHAT);
            return;
        }
        if (chatBuilder == null) {
            chatBuilder = new NotificationCompat.Builder(app,
                    app.getSessionManager().getProfile().getChatChannelId())
                    .setSmallIcon(R.drawable.ic_stat_chat);
            chatBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        String name = formatVisitorName(visitorName);
        // The title uses the shortened name from formatVisitorName, while the ticker keeps the raw
        // visitor name.
        String typeString = String.format(app.getString(R.string.zopim_android_notification_incoming), name);
        String intro = String.format(app.getString(R.string.zopim_android_notification_ticker), visitorName);
        // With no message text, the body falls back to the ticker text.
        message = message == null ? intro : message;
        chatBuilder.setContentTitle(typeString).setContentText(message).
                setTicker(intro).setAutoCancel(true)
                .setSubText(unreadCount).setColor(AppColors.NOTIFICATION).setWhen(System.currentTimeMillis());

        // No chat id is passed, so the tapped activity and the request code are chosen from the
        // key alone.
        final PendingIntent pendingIntent = createContentIntent(key, null, visitorName, restricted);
        chatBuilder.setContentIntent(pendingIntent);
        Notification notification = chatBuilder.build();
        applySoundAndVibration(NotificationSounds.SoundCategory.INCOMING_CHAT, notification);
        // Reusing the id replaces the previous incoming-chat notification instead of stacking a
        // new one.
        notificationManager.notify(Notifications.CHAT, notification);
    }

    /**
     * Posts the trigger notification unless the chat is open; the active check comes before the
     * settings check, so an open chat gets neither a notification nor a sound.
     */
    private void updateTriggerNotification(String name, String chatId,
                                           String key, boolean restricted) {
        log.debug("Updating trigger activated notification for the visitor [%s]", name);
        if (isActiveChat(chatId)) {
            return;
        }

        if (!settings.getNotificationSettings().isTriggerNotificationsEnabled()) {
            return;
        }

        String displayName = formatVisitorName(name);
        if (triggerBuilder == null) {
            triggerBuilder = new NotificationCompat.Builder(app,
                    app.getSessionManager().getProfile().getTriggerChannelId())
                    .setSmallIcon(R.drawable.ic_stat_trigger);
        }
        String typeString = String.format(app.getString(R.string.zopim_android_notification_trigger_activated), displayName);
        String intro = String.format(app.getString(R.string.zopim_android_notification_trigger_activated_ticker), name);
        triggerBuilder.setContentTitle(typeString).setTicker(intro).setContentText(intro).setAutoCancel(true)
                .setColor(AppColors.NOTIFICATION).setWhen(System.currentTimeMillis());

        final PendingIntent pendingIntent = createContentIntent(key, chatId, name, restricted);
        triggerBuilder.setContentIntent(pendingIntent);
        Notification n = triggerBuilder.build();
        applySoundAndVibration(NotificationSounds.SoundCategory.TRIGGERED, n);
        notificationManager.notify(Notifications.TRIGGER, n);
    }

    /**
     * Example: last INCOMING_CHAT sound at 10000 ms; at 10900 the test 11000 < 10900 fails and the
     * sound is skipped, at 11001 it passes. The comparison is strict, so exactly 1000 ms later is
     * still skipped, and NONE never plays.
     */
    private boolean canPlaySound(NotificationSounds.SoundCategory cat) {
        if (cat == NotificationSounds.SoundCategory.NONE) {
            return false;
        }
        Long lastSoundTime = lastSoundTimes.get(cat);
        Long now = System.currentTimeMillis();
        return lastSoundTime == null || lastSoundTime + SOUND_DEBOUNCE_MS < now;
    }

    /**
     * Same window as canPlaySound but with its own timestamps, so a skipped sound does not stop a
     * vibration; NONE is not excluded here.
     */
    private boolean canVibrate(NotificationSounds.SoundCategory cat) {
        Long lastVibrateTime = lastVibrateTimes.get(cat);
        Long now = System.currentTimeMillis();
        return lastVibrateTime == null || lastVibrateTime + SOUND_DEBOUNCE_MS < now;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applySoundAndVibration(NotificationSounds.SoundCategory cat,
                                        Notification notification) {
        // Zeroing defaults drops the default sound, vibration and lights, so only the fields set
        // below take effect.
        notification.defaults = 0;

        if (canPlaySound(cat)) {
            Uri uri = sounds.getSoundUri(cat);
            try {
                // The system UI process plays the notification sound and needs read access to this
                // app's resource URI; a failure is logged and the sound is still set.
                app.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Throwable t) {
                log.errorThrowable(t, "Error granting sounds URI permission");
            }
            notification.sound = sounds.getSoundUri(cat);
            // The time is stored only when a sound is actually set, so a debounced call does not
            // extend the window.
            lastSoundTimes.put(cat, System.currentTimeMillis());

            AudioAttributes.Builder b = new AudioAttributes.Builder();
            b.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            b.setUsage(AudioAttributes.USAGE_NOTIFICATION);
            notification.audioAttributes = b.build();
        }
        // Lights are not debounced: when enabled, every notification blinks yellow 500 ms on and
        // 1000 ms off.
        if (settings.getNotificationSettings().isLedEnabled()) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.YELLOW;
            notification.ledOnMS = 500;
            notification.ledOffMS = 1000;
        }
        // Vibration is run at once through the Vibrator service for 500 ms rather than being
        // carried by the notification.
        if (settings.getNotificationSettings().isVibrateEnabled() && canVibrate(cat)) {
            lastVibrateTimes.put(cat, System.currentTimeMillis());
            final Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        }
    }

    /**
     * Posts the operating-hours notification with the full message in big-text style; a tap opens
     * the app's launcher activity.
     */
    private void updateOperatingHoursNotification(String name, String message) {
        log.debug("Updating operating hours notification [%s - %s]", name, message);
        if (!settings.getNotificationSettings().isOperatingHoursNotificationsEnabled()) {
            return;
        }

        if (operatingHoursBuilder == null) {
            operatingHoursBuilder = new NotificationCompat.Builder(app,
                    app.getSessionManager().getProfile().getOperatingHoursChannelId())
                    .setSmallIcon(R.drawable.ic_stat_ongoing);
        }
        // Null when the package has neither a launcher nor a leanback launcher activity; the
        // notification then has no tap action.
        final PendingIntent pendingIntent = createLaunchIntent();
        operatingHoursBuilder.setContentTitle(name)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setTicker(message)
                .setContentText(message)
                .setAutoCancel(true).setContentIntent(pendingIntent)
                .setColor(AppColors.NOTIFICATION).setWhen(System.currentTimeMillis());
        Notification notification = operatingHoursBuilder.build();
        applySoundAndVibration(NotificationSounds.SoundCategory.OPERATING_HOURS, notification);
        notificationManager.notify(Notifications.OPERATING_HOURS, notification);
    }

    /**
     * Posts a message notification, or, when the chat is open, only plays the message channel's
     * sound and posts nothing.
     */
    private void updateIncomingMessageNotification(String name, String message,
                                                   String chatId, String key, boolean restricted) {
        log.debug("Updating incoming message notification [%s]", message);
        // Message notifications are matched on the chat id, not on the key.
        boolean isActiveChat = isActiveChat(chatId);
        if (isActiveChat) {
            sounds.playChannelSound(settings.getProfile().getMessageChannelId());
            return;
        }

        String displayName = formatVisitorName(name);
        if (messageBuilder == null) {
            messageBuilder = new NotificationCompat.Builder(app,
                    app.getSessionManager().getProfile().getMessageChannelId())
                    .setSmallIcon(R.drawable.ic_stat_msg);
            messageBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        final String typeString = String.format(app.getString(R.string.zopim_android_notification_message), displayName);
        String intro = String.format(app.getString(R.string.zopim_android_notification_message_ticker), name, message);
        messageBuilder.setContentTitle(typeString).setTicker(intro).setContentText(message)
                .setAutoCancel(true).setColor(AppColors.NOTIFICATION).setWhen(System.currentTimeMillis());

        final PendingIntent pendingIntentMsg = createContentIntent(key, chatId, name, restricted);
        messageBuilder.setContentIntent(pendingIntentMsg);
        Notification n = messageBuilder.build();
        applySoundAndVibration(NotificationSounds.SoundCategory.INCOMING_MESSAGE, n);
        notificationManager.notify(Notifications.MESSAGE, n);

        // Remembered so that clearMessageNotification cancels the message notification only for the chat
        // it belongs to.
        lastMessageKey = chatId;
    }

    /**
     * Refreshes the ongoing status notification from an event's message or, with a null event or
     * message, from the connection state.
     */
    private void updateOngoingNotification(ChatEvent event) {
        // Any ongoing update first clears a pending disconnect notification.
        notificationManager.cancel(Notifications.DISCONNECT);

        // With the service icon turned off nothing is posted, though a pending disconnect
        // notification has already been cancelled above.
        if (!app.getSessionManager().getNotificationSettings().isServiceNotificationIconShown()) {
            return;
        }

        if (app.getService() == null) {
            return;
        }

        // The builder is created lazily here, so hiding and re-showing the icon reuses the same
        // builder.
        if (ongoingBuilder == null) {
            buildOngoingNotification();
        }

        // A null result means the state needs no status text, for example CONNECTING, and nothing
        // is posted.
        Spanned text = event != null && event.getMessage() != null ? fromHtml(event.getMessage()) : ongoingStatusText();
        if (text == null) {
            return;
        }

        final Service service = app.getService();
        if (service == null || ongoingBuilder == null) {
            return;
        }
        // Identical text is not reposted, so repeated status events with the same text leave the
        // notification alone.
        if (ongoingText == null || !ongoingText.equals(text.toString())) {
            log.info("Updating ongoing notification [%s]", text);
            ongoingText = text.toString();
            // Empty text clears only the ticker; the content text keeps its previous value.
            if (TextUtils.isEmpty(text)) {
                ongoingBuilder.setTicker(null);
            } else {
                ongoingBuilder.setTicker(text);
                ongoingBuilder.setContentText(text);
            }
            notificationManager.cancel(Notifications.DISCONNECT);
            // Posting the ongoing notification via startForeground ties it to the service's
            // foreground state.
            service.startForeground(Notifications.ACTIVE, ongoingBuilder.build());
        }
    }

    /**
     * Posts the incoming-visitor notification; unlike chats and messages there is no active-chat
     * check, so it is posted whenever the setting is on.
     */
    private void updateVisitorNotification(String name, String key, boolean restricted) {
        if (!settings.getNotificationSettings().isIncomingVisitorNotificationsEnabled()) {
            return;
        }
        log.debug("Updating incoming visitor notification [%s]", name);
        if (visitorBuilder == null) {
            visitorBuilder = new NotificationCompat.Builder(app,
                    app.getSessionManager().getProfile().getVisitorChannelId())
                    .setSmallIcon(R.drawable.ic_stat_visitor);
            visitorBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        String displayName = formatVisitorName(name);
        String typeString = String.format(app.getString(R.string.zopim_android_notification_visitor), displayName);
        String visitorString = String.format(app.getString(R.string.zopim_android_notification_visitor_body), displayName);
        String intro = String.format(app.getString(R.string.zopim_android_notification_visitor_ticker), displayName);
        visitorBuilder.setContentTitle(typeString).setContentText(visitorString).
                setTicker(intro).setAutoCancel(true)
                .setColor(AppColors.NOTIFICATION).setWhen(System.currentTimeMillis());

        // The chat id is null here, so the request code depends on the key alone.
        final PendingIntent pendingIntentVisitor = createContentIntent(key, null, name, restricted);
        visitorBuilder.setContentIntent(pendingIntentVisitor);
        Notification n = visitorBuilder.build();
        applySoundAndVibration(NotificationSounds.SoundCategory.INCOMING_VISITOR, n);
        notificationManager.notify(Notifications.VISITOR, n);
    }

    /**
     * Builds the status builder with the app name, a running text and no timestamp (when 0);
     * marking it ongoing keeps the user from swiping it away.
     */
    private void buildOngoingNotification() {
        NotificationChannelManager.syncChannels(app);
        NotificationChannelManager.saveChannelStates(app);
        ongoingBuilder = new NotificationCompat.Builder(app,
                app.getSessionManager().getProfile().getOngoingChannelId())
                .setSmallIcon(R.drawable.ic_stat_ongoing)
                .setContentTitle(app.getString(R.string.zopim_android_app_name))
                .setContentText(app.getString(R.string.zopim_android_notification_running))
                .setWhen(0);

        PendingIntent contentIntent = createLaunchIntent();
        if (contentIntent != null) {
            ongoingBuilder.setContentIntent(contentIntent);
        }
        ongoingBuilder.setOngoing(true);
        ongoingBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }

    /**
     * Builds the back stack and PendingIntent opened on tap. Example: key "agent:42" opens
     * AgentChatActivity with agent.id "42"; key "visitor:7" with restricted false opens
     * ChatActivity with visitor.key "visitor:7"; restricted true opens MainActivity with no parent
     * stack.
     */
    private PendingIntent createContentIntent(String key, String chatId, String name, boolean restricted) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);

        // A key starting with "agent:" opens an agent-to-agent chat, and its id is passed without
        // the prefix. Otherwise a restricted chat opens MainActivity, and the default is
        // ChatActivity.
        boolean isAgentChat = (key != null && key.startsWith("agent:"));
        Intent intent;

        if (isAgentChat) {
            intent = new Intent(app, AgentChatActivity.class);
            stackBuilder.addParentStack(AgentChatActivity.class);
        } else if (restricted) {
            intent = new Intent(app, MainActivity.class);
        } else {
            intent = new Intent(app, ChatActivity.class);
            stackBuilder.addParentStack(ChatActivity.class);
        }

        if (key != null) {
            if (isAgentChat) {
                intent.putExtra("agent.id", key.replaceFirst("agent:", ""));
            } else {
                intent.putExtra("visitor.key", key);
            }
        } else {
            // A null key is recorded as an exception, but the intent is still built, just without
            // a key extra.
            AppUtils.recordException(new RuntimeException("No nickname in notification"));
        }

        if (chatId != null) {
            intent.putExtra("chat.id", chatId);
        }

        if (name != null) {
            intent.putExtra("displayname.key", name);
        }
        stackBuilder.addNextIntent(intent);
        // Each chat gets its own request code, so FLAG_UPDATE_CURRENT replaces only that chat's
        // extras and every notification opens its own chat.
        return stackBuilder.getPendingIntent(Objects.hash(key, chatId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Format anonymous visitor names to display properly
     */
    private static String formatVisitorName(String name) {
        // String.matches needs the whole name to match, so "Visitor 42" becomes "#42" while
        // "Visitor 42 (web)" stays as it is; a null name throws NullPointerException.
        return name.matches("Visitor (\\d*)") ? name.replaceAll("Visitor (\\d*)", "#$1") : name;
    }

    /**
     * Returns a PendingIntent for the app's launcher activity, falling back to the leanback (TV)
     * launcher, or null if neither exists. The fixed request code 1 makes every call update one
     * shared PendingIntent.
     */
    private PendingIntent createLaunchIntent() {
        Intent launchIntent = app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName());
        if (launchIntent == null) {
            launchIntent = app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName());
        }
        if (launchIntent != null) {
            return PendingIntent.getActivity(app, 1, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return null;
    }

    /**
     * Maps the connection state to status text; a null return tells updateOngoingNotification to
     * leave the notification as it is.
     */
    private Spanned ongoingStatusText() {
        ChatConnectionState state = app.getService().getChat().getConnectionState();
        String ongoing;

        switch (state) {
            case DISCONNECTED:
                ongoing = app.getString(R.string.zopim_android_notification_disconnected);
                break;
            case CONNECTED:
            case CONNECTING:
            case RECONNECTING:
            case LOGGED_IN:
                return null;
            case PUSH:
            case LOADED:
                AgentStatus status = app.getService().getChat().getChatModel().getProfileManager().getProfile().getStatus();
                if (status == null) {
                    log.warn("Cannot generate ongoing notification string: no status");
                    return null;
                }
                // The status array is indexed by enum ordinal, so its entries must stay in
                // AgentStatus declaration order and cover every constant.
                String statusString = app.getResources().getStringArray(R.array.status)[status.ordinal()];
                ongoing = app.getString(R.string.zopim_android_notification_connected, statusString);
                break;
            case DISCONNECTED_BY_REMOTE:
                ongoing = app.getString(R.string.zopim_android_login_concurrent_notification_ticker);
                break;
            default:
                // Any state not listed shows its raw enum name as the status text.
                ongoing = state.name();
                break;
        }

        return fromHtml(ongoing);
    }

    /**
     * Convert HTML to Spanned
     */
    private Spanned fromHtml(String str) {
        // The two-argument Html.fromHtml needs API 24 or newer.
        return Html.fromHtml(str
                , Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * A null or empty activeChatKey never matches, even when chatId is also empty.
     */
    private boolean isActiveChat(String chatId) {
        return activeChatKey != null && !activeChatKey.isEmpty()
                && activeChatKey.equals(chatId);
    }

    /**
     * Runs on the main thread, posted there by onChatEvent, so the builders and timestamps are
     * only touched from that thread through this path.
     */
    private void dispatchNotification(ChatEvent event) {

        switch (event.getType()) {
            case ONGOING:
                updateOngoingNotification(event);
                break;
            case DISCONNECTED:
                showDisconnectedNotification(event.getMessage());
                break;
            case INCOMING_VISITOR:
                updateVisitorNotification(event.getName(), event.getMessage(), event.isRestricted());
                break;
            case INCOMING_CHAT:
                updateIncomingChatNotification(event.getName(), event.getMessage(), event.getChatId(), event.getKey(), event.isRestricted());
                break;
            case INCOMING_MESSAGE:
                updateIncomingMessageNotification(event.getName(), event.getMessage(), event.getChatId(), event.getKey(), event.isRestricted());
                break;
            case TRIGGER_ACTIVATED:
                updateTriggerNotification(event.getName(), event.getChatId(), event.getKey(), event.isRestricted());
                break;
            case OPERATING_HOURS:
                updateOperatingHoursNotification(event.getName(), event.getMessage());
                break;
            case PUSH_ENABLED:
                // noop
                break;
            default:
                NotificationPresenter.log.warn("Unhandled notification type (notify): %s", event.getType());
                break;
        }
    }

    /**
     * Shows the disconnect notification, which opens LoginActivity on tap. The login
     * PendingIntent, with request code 0, is created only once along with the builder; later calls
     * only change the text.
     */
    private void showDisconnectedNotification(String status) {
        if (disconnectedBuilder == null) {
            final Intent loginIntent = new Intent(app, LoginActivity.class);
            final PendingIntent loginPendingIntent =
                    PendingIntent.getActivity(app, 0, loginIntent,
                            PendingIntent.FLAG_IMMUTABLE);
            disconnectedBuilder = new NotificationCompat.Builder(app,
                    app.getSessionManager().getProfile().getDisconnectedChannelId())
                    .setSmallIcon(R.drawable.ic_stat_ongoing)
                    .setContentTitle(app.getString(R.string.zopim_android_app_name))
                    .setContentText(status)
                    .setAutoCancel(true)
                    .setTicker(status)
                    .setContentIntent(loginPendingIntent)
                    .setColor(AppColors.NOTIFICATION);
        }

        disconnectedBuilder.setContentText(status).setTicker(status);
        Notification notification = disconnectedBuilder.build();
        applySoundAndVibration(NotificationSounds.SoundCategory.DISCONNECTED, notification);
        // Clearing everything also cancels Notifications.DISCONNECT, so the new disconnect
        // notification is posted after the clear.
        clearAll();
        notificationManager.notify(Notifications.DISCONNECT, notification);
    }

    @Override
    public void onChatEvent(ChatEvent event) {
        log.debug("Handling notification [%s]", event.getType());
        // The caller returns before the notification is posted, because handling is queued on the
        // main thread.
        app.runOnMainThread(() -> dispatchNotification(event));
    }

    @Override
    public void onActiveChatChanged(String chatChannel) {
        // Read by isActiveChat on the next chat, message or trigger event.
        this.activeChatKey = chatChannel;
    }

    /**
     * Without a recorded message chat or without a channel, the message notification is cancelled
     * unconditionally; otherwise only when the channel matches. Example: lastMessageKey "c1" and
     * channel "c2" leave it posted, channel "c1" cancels it.
     */
    @Override
    public void clearMessageNotification(String channel) {
        if (lastMessageKey == null || lastMessageKey.isEmpty()
                || channel == null || channel.isEmpty()) {
            notificationManager.cancel(Notifications.MESSAGE);
        } else {
            if (lastMessageKey.equals(channel)) {
                notificationManager.cancel(Notifications.MESSAGE);
            }
        }
    }

    @Override
    public void onUploadProgress(String localId, int progress) {
        if (!suppressed) {
            uploadNotifications.showProgress(localId, progress);
        }
    }

    /**
     * Only builders already created are rebound; a builder created later reads the current channel
     * id from the profile itself.
     */
    @Override
    public void onChannelChanged(ChatEvent.ChatEventType type, String id) {
        switch (type) {
            // Unlisted types, including DISCONNECTED, move the disconnect builder onto the
            // disconnected channel id.
            default:
                if (disconnectedBuilder != null) {
                    disconnectedBuilder.setChannelId(app.getSessionManager().getProfile().getDisconnectedChannelId());
                }
                break;
            case INCOMING_VISITOR:
                if (visitorBuilder != null) {
                    visitorBuilder.setChannelId(app.getSessionManager().getProfile().getVisitorChannelId());
                }
                break;
            case INCOMING_CHAT:
                if (chatBuilder != null) {
                    chatBuilder.setChannelId(app.getSessionManager().getProfile().getChatChannelId());
                }
                break;
            case INCOMING_MESSAGE:
                if (messageBuilder != null) {
                    messageBuilder.setChannelId(app.getSessionManager().getProfile().getMessageChannelId());
                }
                break;
            case TRIGGER_ACTIVATED:
                if (triggerBuilder != null) {
                    triggerBuilder.setChannelId(app.getSessionManager().getProfile().getTriggerChannelId());
                }
                break;
            case OPERATING_HOURS:
                if (operatingHoursBuilder != null) {
                    operatingHoursBuilder.setChannelId(app.getSessionManager().getProfile().getOperatingHoursChannelId());
                }
                break;
        }
    }

    /**
     * Shows or removes the status notification after settings change. Hiding stops foreground
     * state and removes the notification, and resetting ongoingText makes a later show post again
     * even with the same text.
     */
    @Override
    public void onSettingsChanged() {
        Service service = app.getService();
        if (service == null) {
            return;
        }

        if (app.getSessionManager().getNotificationSettings().isServiceNotificationIconShown()) {
            updateOngoingNotification(null);
        } else {
            service.stopForeground(true);
            ongoingText = null;
        }
    }

    @Override
    public void onAttachmentError(AttachmentException error) {
        if (!suppressed) {
            uploadNotifications.showAttachmentError(error);
        }
    }

    @Override
    public void setUploadNotificationsSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    @Override
    public void clearNotification(ChatEvent.ChatEventType type) {
        log.debug("Clearing notification [%s]", type);
        switch (type) {
            case ONGOING:
                // Resetting ongoingText makes the next ongoing update post even if its text is
                // unchanged.
                ongoingText = null;
                notificationManager.cancel(Notifications.ACTIVE);
                ongoingText = null;
                break;
            case INCOMING_VISITOR:
                notificationManager.cancel(Notifications.VISITOR);
                break;
            case INCOMING_CHAT:
                notificationManager.cancel(Notifications.CHAT);
                break;
            case INCOMING_MESSAGE:
                notificationManager.cancel(Notifications.MESSAGE);
                break;
            case TRIGGER_ACTIVATED:
                notificationManager.cancel(Notifications.TRIGGER);
                break;
            case OPERATING_HOURS:
                notificationManager.cancel(Notifications.OPERATING_HOURS);
                break;
            case DISCONNECTED:
                notificationManager.cancel(Notifications.DISCONNECT);
                break;
            case PUSH_ENABLED:
                // noop
                break;
            default:
                NotificationPresenter.log.warn("Unhandled notification type (clear): %s", type);
                break;
        }
    }

    @Override
    public void onUploadsCancelled() {
        uploadNotifications.cancelAll();
    }

    @Override
    public void onUploadCompleted(String localId) {
        uploadNotifications.showCompleted(localId);
    }

    /**
     * Cancels the status, disconnect, visitor, chat, message and trigger ids;
     * showDisconnectedNotification calls this before posting its own notification.
     */
    public void clearAll() {
        log.debug("Clearing all notifications");
        notificationManager.cancel(Notifications.ACTIVE);
        notificationManager.cancel(Notifications.DISCONNECT);
        notificationManager.cancel(Notifications.VISITOR);
        notificationManager.cancel(Notifications.CHAT);
        notificationManager.cancel(Notifications.MESSAGE);
        notificationManager.cancel(Notifications.TRIGGER);
    }

    /**
     * Notification ids.
     */
    private static final class Notifications {
        /**
         * Fixed id per notification kind; posting again under the same id replaces the earlier
         * notification of that kind.
         */
        public static final int ACTIVE = 1;
        public static final int CHAT = 2;
        public static final int MESSAGE = 3;
        public static final int DISCONNECT = 4;
        public static final int VISITOR = 5;
        public static final int TRIGGER = 6;
        public static final int OPERATING_HOURS = 7;
    }
}
