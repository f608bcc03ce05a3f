/*
 * Runs the agent chat session as a long-lived foreground Android service. onCreate wires the
 * injected session, connectivity receiver, profile callback, keep-alive scheduler and notifier
 * together, and onDestroy removes those hooks and then logs the session out on a background
 * thread. Session state changes arrive through onStateChanged, which starts or stops the event
 * notifier, records analytics and configures attachment uploads once the session is LOADED.
 * Clients reach the instance through LocalBinder and drive it with setAgentStatus, startChat,
 * stopChat, logout and uploadAttachment. A partial wake lock, shared by logout and the PUSH state,
 * keeps the CPU awake for about two seconds while short background work finishes.
 */
package com.zopim.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.zendesk.attachment.AttachmentException;
import com.zendesk.attachment.AttachmentRequest;
import com.zendesk.attachment.FileUtil;
import com.zendesk.attachment.OnAttachmentProgressListener;
import com.zendesk.attachment.ZendeskAttachment;
import com.zopim.ZopimApp;
import com.zopim.model.AgentStatus;
import com.zopim.model.Callback;
import com.zopim.model.dto.Connection;
import com.zopim.model.dto.OperatingHoursState;
import com.zopim.model.dto.Profile;
import com.zopim.util.RolloutPlugin;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.chat.session.NetworkType;
import app.chat.session.StateListener;

import app.preferences.SessionSettings;

import app.support.Analytics;
import app.support.AppUtils;
import app.support.ConnectivityReceiver;
import app.support.Logger;
import app.support.LoggerFactory;
import app.support.AppInfo;

import chat.ChatEventMonitor;
import chat.PasswordReset;
import chat.notify.ChannelListener;
import chat.notify.ChatEvent;
import chat.notify.NotificationChannelManager;

import transport.TransportManager;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

import chat.ChatCommand;

import chat2.AttachmentFactory;

import app.socket.credentials.KeepAliveScheduler;

/**
 * Receives session state changes as a StateListener and network type changes as a
 * ConnectionListener, and passes network changes on to the session and to the listeners list.
 */
public class ZopimService extends Service implements StateListener, ConnectivityReceiver.ConnectionListener {

    private static final Logger logger = LoggerFactory.getLogger(ZopimService.class);

    /**
     * Created once in onCreate and handed to every binding client by onBind.
     */
    private LocalBinder binder;

    //Member variable
    public KeepAliveScheduler keepAliveScheduler;
    public SessionSettings config;
    private ZopimApp app;

    /**
     * Set to null in onDestroy, and the delayed thread started in the LOADED case checks for that
     * to tell whether the service is still alive.
     */
    public AgentSession chat;
    public ChatEventMonitor notifier;
    public ConnectivityReceiver connectivity;
    public PasswordReset passwordResetHandler;

    /**
     * Extra connectivity listeners, notified after the session in onConnectionChanged and cleared
     * in onDestroy.
     */
    private List<ConnectivityReceiver.ConnectionListener> listeners;
    Analytics analytics;
    ZendeskAttachment attachments;

    /**
     * Created lazily by acquireWakeLock and set back to null by releaseWakeLock, so null means no
     * lock object currently exists.
     */
    private PowerManager.WakeLock wakeLock;

    RolloutPlugin rollout;

    /**
     * Mirrors upload progress, completion and errors into notifications and analytics;
     * configureUploads registers it and onDestroy unregisters it, and the started callback does
     * nothing.
     */
    private OnAttachmentProgressListener attachmentListener = new OnAttachmentProgressListener() {

        @Override
        public void onStarted(final String localId) {
        }

        @Override
        public void onProgress(final String localId, int progress) {
            getNotifications().onUploadProgress(localId, progress);

        }

        @Override
        public void onCompleted(final String localid) {
            getNotifications().onUploadCompleted(localid);
            analytics.logEvent("attachment_upload_succeeded");
        }

        @Override
        public void onError(final AttachmentException e) {
            getNotifications().onAttachmentError(e);
            analytics.logEvent("attachment_upload_failed", "error", e.getMessage());
        }
    };

    /**
     * Registered with the profile manager in onCreate and removed in onDestroy; it refreshes the
     * ongoing notification only while the session is LOADED or in PUSH mode, so profile updates in
     * any other state leave the notification alone.
     */
    private final Callback<Profile> profileCallback = new Callback<Profile>() {

        @Override
        public void response(Profile data) {
            // Check if we are loaded or in push mode
            ChatConnectionState state = chat.getConnectionState();

            if (state == ChatConnectionState.LOADED
                    || state == ChatConnectionState.PUSH) {
                showOngoingNotification();
            }
        }
    };

    /**
     * Reference counting is turned off, so one release undoes any number of acquires, and the
     * isHeld check skips acquiring a lock that is already held.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Network Partial Wake Lock");
            wakeLock.setReferenceCounted(false);

        }

        if (!wakeLock.isHeld() ) {
            logger.verbose("Acquiring wakelock");
            wakeLock.acquire();
        }
    }

    /**
     * Drops the lock object after releasing it, so the next acquireWakeLock builds a fresh one.
     */
    private void releaseWakeLock () {
        if (wakeLock != null) {
            logger.verbose("Releasing wakelock");
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    /**
     * Gives in-process clients direct access to the running service instance.
     */
    public class LocalBinder extends Binder {

        public ZopimService getService() {
            return ZopimService.this;
        }
    }

    /**
     * Takes the upload host from the current connection's hostname, so it needs a loaded
     * connection, which is why the LOADED case calls it.
     */
    private void configureUploads() {
        String endpoint = String.format("https://%s/client/dashboard/uploads",
                chat.getChatModel().getConnectionManager().getConnection().getHostname());
        attachments.setEndpoint(endpoint);
        attachments.setFileSizeLimit(20d);  // 20MB limit
        attachments.registerListener(attachmentListener);
    }

    /**
     * Logs the event only when the operating hours state is ACTIVE or INACTIVE, and any other
     * state sends nothing; for example, ACTIVE logs the event with status "active".
     */
    private void sendOperatingHoursEvent(String event) {
        OperatingHoursState state = chat.getChatModel().getProfileManager().getProfile().getOperatingHoursState();

        if (state == OperatingHoursState.ACTIVE || state == OperatingHoursState.INACTIVE) {
            String status = state == OperatingHoursState.ACTIVE ? "active" : "inactive";

            analytics.logEvent(event, "status", status);
        }
    }

    /**
     * Sends an ONGOING chat event with no channel, message or payload to the app's notification
     * manager.
     */
    private void showOngoingNotification() {
        ChatEvent event =
                new ChatEvent(ChatEvent.ChatEventType.ONGOING,
                        null, null, null, false);
        app.getNotificationManager().onChatEvent(event);
    }

    @Override
    public void onConnectionChanged(NetworkType networkType) {
        // After onDestroy has cleared chat, network changes still reach the registered listeners
        // but not the session.
        if (chat != null) {
            chat.setNetworkState(networkType);
        }

        // notify registered listeners
        for (ConnectivityReceiver.ConnectionListener l : listeners) {
            l.onConnectionChanged(networkType);
        }

        // Network changes refresh the ongoing notification only while the session is LOADED.
        if (chat != null
                && chat.getConnectionState() == ChatConnectionState.LOADED) {
            showOngoingNotification();
        }
    }

    /**
     * Marks the session as foreground and saves the current notification channel states; stopChat
     * reverses only the foreground flag.
     */
    public void startChat() {
        chat.setForeground(true);
        NotificationChannelManager.saveChannelStates(app);
    }

    public void stopChat() {
        chat.setForeground(false);
    }

    /**
     * Loads the identity's email and default token into the transport before logging in, so the
     * login uses the current credentials.
     */
    public void setAgentStatus(AgentStatus status) {
        // Acquires the lock only if it already exists, because this method never creates one.
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        chat.getTransport().setUserId(config.getIdentity().getEmail());
        chat.getTransport().setToken(config.getIdentity().getDefaultToken());

        chat.logIn(status);
    }

    public ChannelListener getNotifications() {
        return app.getNotificationManager();
    }

    public AgentSession getChat() {
        return chat;
    }

    /**
     * Disconnects the web IO only when both the session and its web IO exist, and leaves the
     * session itself in place.
     */
    public void releaseChatState() {
        if (chat != null && chat.getWebIo() != null) {
            chat.getWebIo().disconnect();
        }
    }

    /**
     * Takes the wake lock on the calling thread, then runs the logout work on a new thread; the
     * lock is released after the two-second hold, or at once if the sleep is interrupted.
     */
    public void logout() {
        acquireWakeLock();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendOperatingHoursEvent("operating_hours_logout");
                    chat.logOut();
                    app.stopChatService();
                    Thread.sleep(2000);         // keep the wakelock for 2 sec
                } catch (InterruptedException e) {
                    // ignore erros
                }
                releaseWakeLock();
            }
        }).start();
    }

    public void syncProfile() {
        // Push registration is sent only when a registration id exists and push is enabled;
        // otherwise the server keeps its previous settings.
        if (config.getRegistrationId() != null) {
            if (config.getNotificationSettings().isPushNotificationsEnabled()) {
                // Passes the registration id with the visitor, chat request, trigger and
                // operating-hours notification flags, in that order.
                chat.registerPush(config.getRegistrationId(),
                        config.getNotificationSettings().isIncomingVisitorNotificationsEnabled(),
                        config.getNotificationSettings().isChatRequestNotificationsEnabled(),
                        config.getNotificationSettings().isTriggerNotificationsEnabled(),
                        config.getNotificationSettings().isOperatingHoursNotificationsEnabled());
            }
        }
    }

    public void clearMessageNotification(String channel) {
        app.getNotificationManager().clearMessageNotification(channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The injection call must come before any use of config, chat, connectivity, notifier,
     * keepAliveScheduler or the other injected fields below.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        logger.verbose("ZopimService [created]");

        // Created before connectivity.addListener, so onConnectionChanged has a list to iterate.
        listeners = new ArrayList<>();

        // init resources
        this.app = (ZopimApp) getApplication();

        // Dagger injection
        this.app.getUserComponent().inject(this);

        binder = new ZopimService.LocalBinder();

        // Determines the current network type before the session reads it through
        // getConnectionType further down.
        connectivity.updateConnectionType(this);
        connectivity.addListener(this);

        // Re-enables the upload notifications that stopService suppresses.
        getNotifications().setUploadNotificationsSuppressed(false);

        // attach listeners
        chat.setTransportListener(sessionListener);
        // A cluster seed stored earlier through sessionListener.onClusterChanged replaces the
        // built-in default seed.
        String cluster = config.getCluster();

        // Default seed, used only when no cluster has been stored, and passed with the stored geo
        // to the transport's setRegion.
        String seedJson = "{\"CLUSTERS\":{\"US\":[\"us03\",\"us05\",\"us07\",\"us09\",\"us11\",\"us15\",\"us17\",\"us21\",\"us23\"],\"DE\":[\"de01\",\"de03\",\"de05\",\"de09\",\"de11\",\"ie01\",\"ie03\"],\"SG\":[\"sg05\",\"sg07\",\"sg09\",\"sg11\",\"sg13\"],\"JP\":[\"jp01\",\"jp03\"],\"AU\":[\"au01\",\"au03\"],\"BR\":[\"br01\",\"br03\",\"br05\",\"br07\"]},\"WEIGHTS\":{\"SG\":{\"sg05\":0.7}},\"FALLBACKS\":{\"US\":[\"DE\"],\"DE\":[\"US\"],\"SG\":[\"US\"],\"JP\":[\"US\"],\"AU\":[\"SG\",\"US\"],\"BR\":[\"US\"]},\"NEAR_MAP\":{\"AL\":\"DE\",\"AD\":\"DE\",\"AM\":\"DE\",\"AT\":\"DE\",\"BY\":\"DE\",\"BE\":\"DE\",\"BA\":\"DE\",\"BG\":\"DE\",\"CH\":\"DE\",\"CY\":\"DE\",\"CZ\":\"DE\",\"DE\":\"DE\",\"DK\":\"DE\",\"EE\":\"DE\",\"ES\":\"DE\",\"EU\":\"DE\",\"FO\":\"DE\",\"FI\":\"DE\",\"FR\":\"DE\",\"GB\":\"DE\",\"GE\":\"DE\",\"GI\":\"DE\",\"GR\":\"DE\",\"HU\":\"DE\",\"HR\":\"DE\",\"IE\":\"DE\",\"IM\":\"DE\",\"IS\":\"DE\",\"IT\":\"DE\",\"LT\":\"DE\",\"LU\":\"DE\",\"LV\":\"DE\",\"MC\":\"DE\",\"MK\":\"DE\",\"MT\":\"DE\",\"NO\":\"DE\",\"NL\":\"DE\",\"PK\":\"DE\",\"PO\":\"DE\",\"PT\":\"DE\",\"RO\":\"DE\",\"SE\":\"DE\",\"SI\":\"DE\",\"SK\":\"DE\",\"SM\":\"DE\",\"TR\":\"DE\",\"UA\":\"DE\",\"VA\":\"DE\",\"ZA\":\"DE\",\"AP\":\"SG\",\"BD\":\"SG\",\"BN\":\"SG\",\"CN\":\"SG\",\"ID\":\"SG\",\"IN\":\"SG\",\"LA\":\"SG\",\"KH\":\"SG\",\"LK\":\"SG\",\"MM\":\"SG\",\"MY\":\"SG\",\"SG\":\"SG\",\"TH\":\"SG\",\"VN\":\"SG\",\"AU\":\"AU\",\"NZ\":\"AU\",\"HK\":\"JP\",\"KR\":\"JP\",\"JP\":\"JP\",\"PH\":\"JP\",\"RU\":\"JP\",\"TW\":\"JP\",\"AR\":\"BR\",\"BO\":\"BR\",\"BR\":\"BR\",\"CL\":\"BR\",\"PE\":\"BR\",\"PY\":\"BR\",\"UY\":\"BR\",\"DEFAULT\":\"US\"}}";
        if(cluster != null ) {
            seedJson = cluster;
        }
        chat.getTransport().setRegion( config.getGeo(), seedJson);
        chat.addStateListener(this);

        chat.setNetworkState(connectivity.getConnectionType());
        chat.getChatModel().getProfileManager().listenToProfile(profileCallback);
        keepAliveScheduler.register();

        notifier.setListener(app.getNotificationManager());

        // Per-command timeouts in milliseconds: 60 seconds for transcript, rating and ban, and 120
        // seconds for profile updates.
        ChatCommand.EMAIL_TRANSCRIPT.setTimeout(60000);
        ChatCommand.REQUEST_RATING.setTimeout(60000);
        ChatCommand.BAN_VISITOR.setTimeout(60000);
        ChatCommand.UPDATE_VISITOR_PROFILE.setTimeout(120000);
        ChatCommand.UPDATE_MY_PROFILE.setTimeout(120000);

        // Promotes the service to the foreground under id 1001 with an empty notification on the
        // profile's ongoing channel; any failure is only logged, and the service keeps running
        // without foreground status.
        try {
            Notification foregroundNotification = new NotificationCompat.Builder(app, config.getProfile().getOngoingChannelId()).build();
            startForeground(1001, foregroundNotification);
        } catch (Exception e) {
            logger.info("Start foreground", e);
        }
    }

    /**
     * Removes listeners and callbacks first so no further events reach the service, then cancels
     * uploads, and only then logs the session out on a separate thread.
     */
    @Override
    public void onDestroy() {
        logger.verbose("ZopimService [destroyed]");

        // Unregister from listening to connectivity events
        connectivity.unregister(app);
        // clear all listeners
        listeners.clear();
        // Unset listener related to chat
        chat.unregisterListeners();
        // Unregister chat related listeners from model
        chat.getChatModel().getProfileManager().removeListener(profileCallback);
        notifier.stop();
        chat.cancelBackgroundTimer();

        attachments.cancelAll();
        attachments.unregisterListener(attachmentListener);

        getNotifications().onUploadsCancelled();

        // disconnect session in separate thread
        new Thread(new ZopimService.DisconnectRunnable(chat)).start();

        // The disconnect runnable keeps its own reference, so its logout still runs after the
        // field is cleared, and pending delayed work sees null and skips itself.
        chat = null;

        // Turns off reference counting before releasing, so a single release drops the lock.
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }

        super.onDestroy();
    }

    /**
     * Always returns START_STICKY; a null intent or one without extras is only logged, and extras
     * holding the password reset key go to the reset handler together with the staging-domain
     * flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.verbose("ZopimService [onStart]");

        if(intent == null || intent.getExtras() == null) {
            logger.verbose("ZopimService [starting]");
            return START_STICKY;
        }

        final Bundle data = intent.getExtras();

        // handle event, if anything
        if(data.containsKey("com.zopim.android.PASSWORD_RESET")) {
            passwordResetHandler.requestReset(this, data, app.getSessionManager().isStagingDomainEnabled());
        }

        return START_STICKY;
    }

    /**
     * Builds the request from the current connection's wsid, the app subdomain or the default
     * dashboard URL, and the chat channel; the started event is logged only if upload accepts the
     * request, because an InvalidObjectException skips it.
     */
    public void uploadAttachment(String filepath, String chatChannel) {

        AttachmentRequest request = AttachmentFactory.createRequest(filepath, chat.getChatModel().getConnectionManager().getConnection().getWsid(), AppInfo.getSubdomainOrDefault("https://dashboard.zopim.com"), chatChannel);

        try {
            attachments.upload(request);

            analytics.logEvent("attachment_upload_started",
                               "mime_type", request.getContentType(),
                               "file_size", FileUtil.getFileSizeMegaBytes(request.getFile()));
        } catch (InvalidObjectException e) {
            logger.debugThrowable(e, "Error to initialize ZendeskAttachment");
        }
    }

    /**
     * Suppresses upload notifications before delegating; onCreate turns them back on.
     */
    @Override
    public boolean stopService(Intent name) {
        logger.verbose("ZopimService [stopped]");

        getNotifications().setUploadNotificationsSuppressed(true);
        return super.stopService(name);
    }

    /**
     * Stores geo and cluster changes reported by the transport in config, so the next onCreate
     * passes them back to setRegion.
     */
    private final TransportManager.TransportListener sessionListener = new TransportManager.TransportListener() {

        @Override
        public void onGeoChanged(String geo) {
            // update config with new geo value
            config.setGeo(geo);
        }

        @Override
        public void onClusterChanged(String seedJsonfile) {
            // update config with new cluster value
            config.setCluster(seedJsonfile);
        }
    };

    @Override
    public void onStateChanged(ChatConnectionState state) {
        switch (state) {
            case CONNECTING:
                notifier.stop();
                break;

            // CONNECTED and RECONNECTING share the notifier clear call.
            case CONNECTED:
            case RECONNECTING:
                notifier.clear();
                break;

            case LOGGED_IN:
                sendOperatingHoursEvent("operating_hours_login");
                app.getSessionManager().setLoggedIn(true);
                break;
            // A profile without an id is recorded as an exception, but loading continues.
            case LOADED:
                // verify we have a profile
                if (chat.getChatModel().getProfileManager().getProfile().getId() == null) {
                    // post error!!
                    AppUtils.recordException(new RuntimeException("Missing profile nick!!"));
                }

                int visitors = chat.getChatModel().getVisitorManager().getVisitorList().size();
                int agents = chat.getChatModel().getAgentsManager().getAgentsList().size();

                // makes sure we have a connection type
                if (connectivity.getConnectionType() == null) {
                    // Fills in a missing connection type, because the analytics call below calls
                    // toString on it.
                    connectivity.updateConnectionType(this);
                }
                analytics.logEvent("session_loaded",
                                   "visitor_count", visitors,
                                   "agent_count", agents,
                                   "connection_type", connectivity.getConnectionType().toString());

                Profile user = chat.getChatModel().getProfileManager().getProfile();
                Connection connection = chat.getChatModel().getConnectionManager().getConnection();

                // Tags analytics with the connection's package and the user's account key.
                analytics.setProperty(connection.getPackage(), user.getAccountKey());

                syncProfile();

                configureUploads();

                // Waits two seconds off the calling thread, then shows the ongoing notification
                // and starts the notifier, but only if onDestroy has not cleared chat in the
                // meantime.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);         // wait 2 sec before starting
                        } catch (InterruptedException e) {
                            // ignore errors
                        }

                        // if we're still alive, that is
                        if (chat != null) {
                            showOngoingNotification();
                            // start the notifier
                            notifier.start();
                        }
                    }
                }).start();
                break;
            // Stops the notifier, refreshes the notification and holds the wake lock for two
            // seconds; an interrupted sleep releases the lock early.
            case PUSH:
                notifier.stop();
                showOngoingNotification();

                acquireWakeLock();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);         // release the wakelock after 2 sec
                        } catch (InterruptedException e) {
                            // ignore errors
                        }

                        releaseWakeLock();
                    }
                }).start();
                break;
            // Both disconnect states stop the notifier and refresh the ongoing notification, and
            // any state not named in this switch does nothing.
            case DISCONNECTED:
            case DISCONNECTED_BY_REMOTE:
                notifier.stop();
                showOngoingNotification();
                break;
        }
    }

    /**
     * Static, so it holds only the session and not the service; onDestroy runs it on a new thread
     * after clearing the service's own reference.
     */
    private static class DisconnectRunnable implements Runnable {

        private final AgentSession chat;

        DisconnectRunnable(AgentSession chat) {
            this.chat = chat;
        }

        @Override
        public void run() {
            chat.logOut();
        }
    }
}
