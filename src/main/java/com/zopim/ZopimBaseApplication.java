/*
 * Application base that sets up logging, sign-in and the support SDK, builds the dependency graph,
 * and owns the lifecycle of the bound chat service. onCreate builds the app and service components
 * and calls the subclass's initComponents to fill the injected fields. It then wires remote
 * config, requests a push token and registers the app-ops callback. The token callback calls
 * startServiceIfNeeded, which may start and bind the service. serviceConnection then stores the
 * service in the shared field, applies session settings and adds a listener that clears the
 * session and stops the service on disconnect. Foreground and background events start and stop
 * chat on the bound service.
 */
package com.zopim;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zendesk.android.remoteconfig.RemoteConfig;
import com.zendesk.android.remoteconfig.ipm.IpmManager;
import com.zendesk.toolkit.android.signin.DefaultApplication;
import com.zendesk.toolkit.android.signin.GoogleServerClientIdProvider;
import com.zendesk.toolkit.android.signin.SignInSettings;
import com.zendesk.toolkit.android.signin.SignupListener;
import com.zendesk.toolkit.android.signin.ZendeskAuth;
import com.zopim.android.R;
import com.zopim.model.AgentStatus;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.ForegroundDetector;
import com.zopim.util.RolloutPlugin;

import chat.errors.ChatNotifier;
import chat.notify.ChannelListener;
import chat.notify.ChatEvent;

import app.base.BaseApplication;
import app.chat.session.ChatConnectionState;
import app.chat.session.StateListener;
import analytics.OperatingHoursModule;
import session.status.StatusUpdaterFactory;
import app.preferences.SessionSettings;
import app.di.AppModule;
import app.di.AppModule2;
import app.di.PreferencesModule;
import app.di.ServiceComponent;
import app.di.ServiceModule;
import app.di.ZopimAppComponent;
import app.di.ZopimInjector;
import app.di.ZopimServiceInjector;

import push.PushHandler;

import app.support.Analytics;
import app.support.AppOpsMonitor;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.LoggerFactory;
import app.support.LoggerFactoryImpl;
import app.support.RtlUtils;
import app.support.AppInfo;

import java.util.ArrayList;
import java.util.Map;

import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * {@link android.app.Application} class for managing SDK context, services and global states
 */
public abstract class ZopimBaseApplication extends BaseApplication implements ForegroundDetector.ForegroundListener {

    /**
     * Assigned in the static block, only after the logger factory has been set.
     */
    private static final Logger log;

    /**
     * Recorded by a task posted to the main looper in onCreate; while it is still null,
     * runOnMainThread posts instead of running inline.
     */
    private Thread mainThread;
    private Handler mainHandler;
    /**
     * Holds login state, identity, account storage and agent status, which the service settings
     * and the connection listener read and change.
     */
    SessionSettings sessionManager;
    private ZopimServiceInjector userComponent;
    /**
     * The bound chat service, set in onServiceConnected and cleared on disconnect or in
     * stopChatService; null means no service is bound, which most methods here check before use.
     */
    protected ZopimService service;
    /**
     * Built in onCreate and handed to the service component as its parent.
     */
    protected ZopimInjector appComponent;

    /**
     * These injected fields have package access so ZopimAppMembersInjector can set them; they stay
     * null until it does.
     */
    Analytics analytics;
    ChatModel chatModel;
    Dispatcher dispatcher;
    PushHandler notificationHandler;
    RemoteConfig remoteConfig;
    IpmManager ipmManager;
    ChannelListener notificationManager;
    ChatNotifier chatNotifier;
    RolloutPlugin rolloutPlugin;
    AppOpsMonitor appOpsMonitor;

    static {
        // Runs once when the class loads, before any instance's onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // the logger factory has to be set before the first logger is created
        LoggerFactory.setFactory(new LoggerFactoryImpl());
        log = LoggerFactory.getLogger(ZopimBaseApplication.class);
    }

    /**
     * Registers sign-in for the chat application with a client-id provider backed by a string
     * resource and a signup listener that does nothing.
     */
    private void initZendeskAuth() {
        GoogleServerClientIdProvider googleClientIdProvider = this::getGoogleServerClientId;

        SignInSettings signInSettings = new SignInSettings(googleClientIdProvider, SignupListener.NO_OP, DefaultApplication.CHAT);
        ZendeskAuth.getInstance().init(this, signInSettings);
    }

    /**
     * Returns the google_server_client_id string resource.
     */
    private String getGoogleServerClientId(String googleServerClientId) {
        return getResources().getString(R.string.google_server_client_id);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        log.error("ZopimApp onCreate");

        // Firebase is initialised here so that the messaging token request later in this method
        // can run.
        FirebaseApp.initializeApp(this);
        RtlUtils.init(this);

        initZendeskAuth();
        Zendesk zendesk = Zendesk.INSTANCE;
        zendesk.init(this, "https://support.zendesk.com", "YOUR_ZENDESK_APP_ID", "YOUR_ZENDESK_CLIENT_ID");

        // Support is initialised from the core instance configured just above, so these two inits
        // must stay in this order.
        Support.INSTANCE.init(zendesk);

        mainHandler = new Handler(Looper.getMainLooper());
        // onCreate itself runs on the main thread, so this task is handled right after it returns;
        // until then mainThread is null.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                mainThread = Thread.currentThread();
            }
        });

        // Built before initComponents, since the subclass injects itself through this component.
        appComponent = ZopimAppComponent.builder()
                .appModule(new AppModule(this))
                .preferencesModule(new PreferencesModule(this))
                .storageModule(new StatusUpdaterFactory())
                .operatingHoursModule(new OperatingHoursModule())
                .build();

        // The service component takes appComponent as its dependency, so it has to be built
        // second.
        userComponent = ServiceComponent.builder()
                .serviceModule(new ServiceModule())
                .appModule2(new AppModule2())
                .zopimInjector(appComponent)
                .build();

        // Must run before the lines below: remoteConfig, ipmManager and appOpsMonitor stay null
        // until it has injected them.
        initComponents();

        // Register IPM Manager to get config updates
        remoteConfig.addFetchConsumer(ipmManager);

        // Get token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                task -> onPushTokenComplete(task));

        appOpsMonitor.registerOpNotedCallback();
    }

    /**
     * Sets up various services and managers, including injecting modules
     */
    protected abstract void initComponents();

    /**
     * Runs when the token request finishes. A failed task or a null token leaves the stored
     * registration id unchanged, but startServiceIfNeeded runs in every case, so the start check
     * happens once the token outcome is known.
     */
    private void onPushTokenComplete(Task<String> task) {
        if (task.isSuccessful()) {
            String token = task.getResult();
            if (token != null) {
                sessionManager.setRegistrationId(token);
            }
        }

        startServiceIfNeeded();
    }

    /**
     * One shared connection for both start methods, so the unbindService call in stopChatService
     * matches their bindings.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cast the IBinder and get ZopimService instance
            ZopimService.LocalBinder binder = (ZopimService.LocalBinder) service;
            ZopimBaseApplication.this.service = binder.getService();
            // 2 * 60 * 1000 = 120000 ms, a two-minute background timeout.
            ZopimBaseApplication.this.service.getChat().setBackgroundTimeout(2 * 60 * 1000);
            // Reads the service field, so it has to follow the assignment above.
            registerConnectionListener();

            // apply default session settings
            applyServiceSettings(ZopimBaseApplication.this.service);

            // Binds the notifier to the new service's chat, with this application as context.
            chatNotifier.bind(ZopimBaseApplication.this.service.getChat(), ZopimBaseApplication.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the field is cleared here; login state and account storage are left as they
            // are.
            ZopimBaseApplication.this.service = null;
        }
    };

    /**
     * The listener is added to the current service's chat. On LOADED it stores the connection's
     * wsid when one is reported, then pushes the stored wsid back to chat, so a null connection
     * wsid falls back to the saved one. Both disconnect states log the user out, remove wsid,
     * account id and flag from storage, and stop the service. Other states are ignored.
     */
    private void registerConnectionListener() {
        service.getChat().addStateListener(new StateListener() {

            @Override
            public void onStateChanged(ChatConnectionState state) {
                switch (state) {
                    case LOADED:
                        // The service may already have been cleared by onServiceDisconnected or
                        // stopChatService when this state arrives.
                        if (service != null) {
                            String newWSID = service.getChat().getChatModel().getConnectionManager().getConnection().getWsid();
                            if (newWSID != null) {
                                sessionManager.getIdentity().getAccountStorage().setWsid(newWSID);
                            }
                            service.getChat().setWsid(sessionManager.getIdentity().getAccountStorage().getWsid());
                        }
                        break;
                    case DISCONNECTED_BY_REMOTE:
                    case DISCONNECTED:
                        sessionManager.setLoggedIn(false);
                        sessionManager.getIdentity().getAccountStorage().removeWsid();
                        sessionManager.getIdentity().getAccountStorage().removeAccountId();
                        sessionManager.getIdentity().getAccountStorage().removeVoltronFlag();
                        // The service field is read once; if it is already null, storage is still
                        // cleared but stopChatService is skipped.
                        Context context = service;
                        if (context != null) {
                            ((ZopimBaseApplication) context.getApplicationContext()).stopChatService();
                        }
                        break;
                }
            }
        });
    }

    /**
     * A null service does nothing. An identified user gets credentials first. With no stored wsid,
     * agent status is applied only for an identified user; with a stored wsid, the wsid and status
     * are applied only while logged in. The stored status is used as an index into
     * AgentStatus.values(), for example 0 selects the first constant. An index outside that range
     * throws. The feature fetch runs for every non-null service.
     */
    public void applyServiceSettings(ZopimService service) {
        if (service != null) {
            boolean hasIdentity = sessionManager.getIdentity().isIdentified();
            if (hasIdentity) {
                service.getChat().setCredentials(sessionManager.getIdentity().buildAuthPayload());
            }

            if (TextUtils.isEmpty(sessionManager.getIdentity().getAccountStorage().getWsid())) {
                if (hasIdentity) {
                    service.setAgentStatus(AgentStatus.values()[sessionManager.getStatus()]);
                }
            } else {
                if (sessionManager.isLoggedIn()) {
                    service.getChat().setWsid(sessionManager.getIdentity().getAccountStorage().getWsid());
                    service.setAgentStatus(AgentStatus.values()[sessionManager.getStatus()]);
                }
            }

            //fetch features
            rolloutPlugin.fetchFeatures(AppInfo.getSubdomainOrDefault(null));
        }
    }

    /**
     * Starts the {@link ZopimService} when the current settings require it
     */
    protected abstract void startServiceIfNeeded();

    /**
     * Runs r inline only when called on the recorded main thread; otherwise it posts r. Posting
     * also covers calls on the main thread made before the recording task has run, so callers
     * cannot rely on r running synchronously.
     */
    public void runOnMainThread(Runnable r) {
        if (mainThread != null && (Thread.currentThread() == mainThread)) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * A non-null extra is added as a boolean key set to true (BootReceiver passes "BOOT"); null
     * adds nothing. The service is both started in the foreground and bound, so it keeps running
     * as a started service after unbinding, and binding delivers its instance to
     * serviceConnection.
     */
    public void startChatService(String extra) {
        log.verbose("startServiceWithExtra");

        Intent serviceIntent = new Intent(this, ZopimService.class);
        if (extra != null) {
            serviceIntent.putExtra(extra, true);
        }
        // The started and bound intents both carry the extra.
        startForegroundService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Copies each non-null value as a string extra under its key; a null map or null values add
     * nothing. The keys are copied into a new list before the loop.
     */
    public void startChatServiceWithData(Map<String, String> data) {
        Intent serviceIntent = new Intent(this, ZopimService.class);
        if (data != null) {
            for (String key : new ArrayList<>(data.keySet())) {
                String value = data.get(key);
                if (value != null) {
                    serviceIntent.putExtra(key, value);
                }
            }
        }

        startForegroundService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing when no service is bound. An unbind failure is logged and ignored so the stop
     * still goes ahead; then the service is stopped, the ongoing-chat notification is cleared and
     * the field is reset, so isServiceBound returns false afterwards.
     */
    public void stopChatService() {
        if (service != null) {
            Intent stopIntent = new Intent(this, ZopimService.class);

            try {
                unbindService(serviceConnection);
            } catch (Throwable t) {
                log.infoThrowable(t, "Exception unbinding service (non-critical)");
            }

            // Stopped through the service's own context, with an intent naming ZopimService.
            service.stopService(stopIntent);
            notificationManager.clearNotification(ChatEvent.ChatEventType.ONGOING);
            service = null;
        }
    }

    @Override
    public void onBackground() {
        // Background and foreground events only stop and start chat on an existing service; they
        // never bind or unbind it.
        if (service != null) {
            service.stopChat();
        }
    }

    @Override
    public void onForeground() {
        if (service != null) {
            service.startChat();
        }
    }

    /**
     * @return {@code true} if the service is bound and not {@code null}
     */
    public boolean isServiceBound() {
        // Only reflects the field, which onServiceDisconnected and stopChatService clear.
        return service != null;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public ZopimInjector getAppComponent() {
        return appComponent;
    }

    public ChatModel getChatModel() {
        return chatModel;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public PushHandler getNotificationHandler() {
        return notificationHandler;
    }

    /**
     * Needs rolloutPlugin to be injected; the flags come from its client.
     */
    public FeatureFlags getFeatureFlags() {
        return rolloutPlugin.getClient().getFeatureFlag();
    }

    /**
     * Null until onCreate has run.
     */
    public Handler getMainHandler() {
        return mainHandler;
    }


    public IpmManager getIpmManager() {
        return ipmManager;
    }

    public ChannelListener getNotificationManager() {
        return notificationManager;
    }

    public SessionSettings getSessionManager() {
        return sessionManager;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * May be null; callers check first, as InstanceIdListenerService does through isServiceBound.
     */
    public ZopimService getService() {
        return service;
    }

    /**
     * The service-level component built in onCreate on top of appComponent.
     */
    public ZopimServiceInjector getUserComponent() {
        return userComponent;
    }

    public ChatNotifier getChatNotifier() {
        return chatNotifier;
    }

}
