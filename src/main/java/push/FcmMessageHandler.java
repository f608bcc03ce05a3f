/*
 * Turns push messages into chat notifications and session actions. onMessage stores the
 * application taken from the context, and drops the message unless the session is logged in and
 * push is allowed. It then reads a join permission from "perms" and dispatches on "__type".
 * Status, visitor, chat and operating-hours messages reach the notification manager through
 * sendNotification. Disconnect messages either end the session after a concurrent login or restart
 * or reconnect the chat service. A missing type, an unknown type or missing fields get the whole
 * payload logged.
 */
package push;

import android.content.Context;
import android.content.Intent;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.dto.OperatingHoursState;
import com.zopim.service.ZopimService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

import app.support.Logger;
import app.support.LoggerFactory;

import chat.notify.ChatEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.preferences.SessionSettings;
import app.chat.session.ChatConnectionState;

public class FcmMessageHandler implements PushHandler {

    private static final Logger LOG = LoggerFactory.getLogger(FcmMessageHandler.class);

    /**
     * Set at the start of every onMessage call. The private helpers all read it, so they only work
     * after onMessage has set it.
     */
    private ZopimApp app;

    public FcmMessageHandler() {

    }

    /**
     * With no running service, the concurrent-login event is only shown as a notification. If the
     * service's chat is in the PUSH state, the chat is logged out, the session is marked logged
     * out and the service is stopped. The notification is then shown and a local broadcast sends
     * the UI back to login. In any other state nothing happens beyond the log line.
     */
    private void showConcurrentDisconnect(String reason, String description) {

        LOG.verbose("FCM Disconnected notification: reason: [CONCURRENT], concurrent: [%s], description: [%s]", reason, description);

        ChatEvent chatEvent = new ChatEvent(ChatEvent.ChatEventType.DISCONNECTED,
                null,
                this.app.getString(R.string.zopim_android_login_concurrent_notification_ticker),
                "NO_CONCURRENT",
                true);

        ZopimService sessionService = this.app.getService();
        if (sessionService == null) {

            LOG.error("Concurrent disconnect, presenting notification");
            this.app.getNotificationManager().onChatEvent(chatEvent);
            return;
        }

        if (sessionService.getChat().getConnectionState() == ChatConnectionState.PUSH) {

            LOG.error("Concurrent disconnect, stopping service and ");
            sessionService.getChat().logOut();
            this.app.getSessionManager().setLoggedIn(false);
            this.app.stopChatService();
            this.app.getNotificationManager().onChatEvent(chatEvent);

            Intent intent = new Intent("com.zopim.android.QUIT_TO_LOGIN");
            intent.putExtra("INTENT_ACTION_KEY", "EXTRA_CONCURRENT_LOGOUT");
            LocalBroadcastManager.getInstance(sessionService).sendBroadcast(intent);
        }
    }

    /**
     * Only "state" values parsed as ACTIVE or INACTIVE raise an alert, using the started or ended
     * title and caption strings. A missing key or any other state is ignored.
     */
    private void handleOperatingHours(Map<String, String> map) {

        if (!map.containsKey("state")) {
            return;
        }

        OperatingHoursState operatingHoursState = OperatingHoursState.fromValue(map.get("state"));
        if (operatingHoursState == OperatingHoursState.ACTIVE) {
            showOperatingHoursAlert(R.string.zopim_android_chat_hours_started_alert_title, R.string.zopim_android_chat_hours_started_alert_caption);

        } else if (operatingHoursState == OperatingHoursState.INACTIVE) {
            showOperatingHoursAlert(R.string.zopim_android_chat_hours_ended_alert_title, R.string.zopim_android_chat_hours_ended_alert_caption);
        }
    }

    /**
     * Without a running service, the chat service is restarted only if the session is still logged
     * in. With a service whose chat is in the PUSH state, the service settings are reapplied to
     * start login again. Other states are left alone.
     */
    private void handleServerDisconnect() {

        LOG.error("FCM Server disconnect notification");

        ZopimService sessionService = this.app.getService();
        if (sessionService == null) {

            if (this.app.getSessionManager().isLoggedIn()) {

                LOG.error("Server disconnect notification, restarting service");
                this.app.startChatService(null);
            }

        } else if (sessionService.getChat().getConnectionState() == ChatConnectionState.PUSH) {

            LOG.error("Server disconnect notification, starting login");
            this.app.applyServiceSettings(sessionService);
        }
    }

    private void showOperatingHoursAlert(int titleRes, int captionRes) {
        sendNotification(ChatEvent.ChatEventType.OPERATING_HOURS,
                this.app.getString(titleRes),
                this.app.getString(captionRes),
                null,
                null,
                true);
    }

    /**
     * The event is built with joinable inverted in its last argument. Nothing is posted when
     * logged out, or when the service's chat is LOADED or LOGGED_IN. For example, a "chat.msg"
     * arriving while the chat is LOGGED_IN produces no notification.
     */
    private void sendNotification(ChatEvent.ChatEventType chatEventType, String title, String message, String unread, String nick, boolean joinable) {

        if (!this.app.getSessionManager().isLoggedIn()) {
            return;
        }

        LOG.verbose("Sending FCM to app");
        ChatEvent chatEvent = new ChatEvent(chatEventType, title, message, unread, nick, !joinable);
        ZopimService sessionService = this.app.getService();
        if (sessionService == null) {
            this.app.getNotificationManager().onChatEvent(chatEvent);

        } else {
            ChatConnectionState connectionState = sessionService.getChat().getConnectionState();
            if (connectionState != ChatConnectionState.LOADED && connectionState != ChatConnectionState.LOGGED_IN) {
                this.app.getNotificationManager().onChatEvent(chatEvent);
            }
        }
    }

    @Override
    public void onMessage(String from, Map<String, String> data, Context context) {

        String type = data.get("__type");
        LOG.verbose("FCM received [%s]", type);

        ZopimApp zopimApp = (ZopimApp) context.getApplicationContext();
        this.app = zopimApp;

        SessionSettings settings = zopimApp.getSessionManager();
        // Proceeds only when logged in and either no notification settings exist or they enable
        // push. A null settings object counts as enabled.
        if (!settings.isLoggedIn() || !(settings.getNotificationSettings() == null || settings.getNotificationSettings().isPushNotificationsEnabled())) {

            LOG.verbose("Ignoring FCM received while not logged in or push disabled.");
            return;
        }

        JSONArray perms = null;
        boolean hasJoinPerm = false;
        boolean validMessage = true;

        if (type != null) {
            try {
                // Looks for the string "j" in the "perms" JSON array to set hasJoinPerm. A missing
                // or malformed array leaves it false, and the message is still handled.
                String permsStr = data.get("perms");
                if (permsStr != null) {
                    perms = new JSONArray(permsStr);
                    for (int i = 0; i < perms.length(); i++) {
                        String perm = perms.optString(i);
                        if (perm != null && perm.equals("j")) {
                            hasJoinPerm=true;
                            break;
                        }
                    }
                }
            } catch (JSONException | NullPointerException e) {
                // silent fail
            }

            switch (type) {
                case "android.push.status":
                    //verify push is enabled
                    String status = data.get("status");
                    // Only the exact value "enabled" posts PUSH_ENABLED. Any other or missing
                    // status is just logged as a warning.
                    if ("enabled".equals(status)) {
                        LOG.verbose("FCM 'push enabled' confirmation received");
                        sendNotification(ChatEvent.ChatEventType.PUSH_ENABLED, null, null, null, null, false);
                    } else {
                        LOG.warn("<<< FCM push NOT enabled [%s]", data.toString());
                    }
                    break;
                case "disconnected":
                    String reason = data.get("reason");
                    String description = data.get("description");
                    // A "NO_CONCURRENT" reason takes the concurrent-disconnect path. Any other
                    // reason, including none, is treated as a server disconnect while still logged
                    // in.
                    if ("NO_CONCURRENT".equals(reason)) {
                        showConcurrentDisconnect(reason, description);
                    } else {
                        if (app.getSessionManager().isLoggedIn()) {
                            handleServerDisconnect();
                        }
                    }
                    break;

                case "zd.operating_hours.transition":
                    handleOperatingHours(data);
                    break;

                case "visitor.incoming":
                    //Present a local notification that a visitor has joined
                    String visitorName = data.get("name");
                    String visitorNick = data.get("nick");
                    // Both fields are required. Nicks beginning with "agent:" are skipped without
                    // being flagged invalid, so only other visitors produce an INCOMING_VISITOR
                    // notification.
                    if (visitorName == null || visitorNick == null) {
                        LOG.warn("Warning, null data for 'visitor.incoming'");
                        validMessage = false;
                    } else if (!visitorNick.startsWith("agent:")) {
                        sendNotification(ChatEvent.ChatEventType.INCOMING_VISITOR, visitorName, visitorNick, null, visitorNick, hasJoinPerm);
                    }
                    break;
                case "chat.incoming":
                    //Present a local notification that a chat has been received
                    String requestInfo = data.get("request_info");
                    // Takes name, msg and nick from the "last_visitor_msg" object inside
                    // "request_info", and the "unread" count as text. Any parse failure or missing
                    // key lands in the catch below and marks the message invalid.
                    try {
                        JSONObject obj = new JSONObject(requestInfo);
                        JSONObject lastVisitorMsg = obj.getJSONObject("last_visitor_msg");
                        if (lastVisitorMsg == null) {
                            validMessage = false;
                            break;
                        }
                        String title = lastVisitorMsg.getString("name");
                        String msg = lastVisitorMsg.getString("msg");
                        String unread = String.valueOf(obj.getInt("unread"));
                        String nick = lastVisitorMsg.getString("nick");


                        if (title == null || msg == null) {
                            validMessage = false;
                            break;
                        }

                        sendNotification(ChatEvent.ChatEventType.INCOMING_CHAT, title, msg, unread, nick, hasJoinPerm);
                    } catch (JSONException | NullPointerException e) {
                        LOG.warn("Error parsing FCM notification 'chat.incoming'");
                        validMessage = false;
                    }
                    break;
                case "chat.msg":
                    //visitor message: show a notification
                    String name = data.get("name");
                    String msg = data.get("msg");
                    String nick = data.get("nick");
                    // name and msg are required while nick may be null. Chat messages always pass
                    // joinable as true.
                    if (name == null || msg == null) {
                        LOG.warn("Warning, null data for 'chat.msg'");
                        validMessage = false;
                    } else {
                        sendNotification(ChatEvent.ChatEventType.INCOMING_MESSAGE, name, msg, null, nick, true);
                    }
                    break;
                default:
                    validMessage = false;
                    break;
            }
        } else {
            validMessage = false;
        }

        // An invalid message logs the sender and then every key/value pair of the payload as
        // warnings.
        if (!validMessage) {
            LOG.warn("Unrecognised FCM message [from=%s]:", from);
            for (Map.Entry<String, String> dataEntry : data.entrySet()) {
                LOG.warn("[%s : %s]", dataEntry.getKey(), dataEntry.getValue());
            }
        }

    }
}
