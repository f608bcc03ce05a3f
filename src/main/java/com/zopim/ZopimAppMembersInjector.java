/*
 * Static setters that write each dependency straight into the package-private fields of a
 * ZopimBaseApplication, so a dependency component can fill them without constructors. Each method
 * overwrites exactly one field with no checks, and a null argument is stored as given. The base
 * application reads remoteConfig, ipmManager and appOpsMonitor right after its initComponents
 * call, so those three must be set by then.
 */
package com.zopim;

import com.zendesk.android.remoteconfig.RemoteConfig;
import com.zendesk.android.remoteconfig.ipm.IpmManager;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.util.RolloutPlugin;

import chat.errors.ChatNotifier;
import chat.notify.ChannelListener;

import app.preferences.SessionSettings;
import push.PushHandler;
import app.support.Analytics;
import app.support.AppOpsMonitor;


/**
 * Lives in the same package as ZopimBaseApplication because the fields it assigns have package
 * access only.
 */
public final class ZopimAppMembersInjector {

    public static void injectAnalytics(ZopimBaseApplication instance, Analytics analytics) {
        instance.analytics = analytics;
    }

    public static void injectChatModel(ZopimBaseApplication instance, ChatModel chatModel) {
        instance.chatModel = chatModel;
    }

    public static void injectDispatcher(ZopimBaseApplication instance, Dispatcher dispatcher) {
        instance.dispatcher = dispatcher;
    }

    public static void injectChatNotifier(ZopimBaseApplication instance, ChatNotifier chatNotifier) {
        instance.chatNotifier = chatNotifier;
    }

    public static void injectNotificationHandler(ZopimBaseApplication instance, PushHandler notificationHandler) {
        instance.notificationHandler = notificationHandler;
    }

    public static void injectIpmManager(ZopimBaseApplication instance, IpmManager ipmManager) {
        instance.ipmManager = ipmManager;
    }

    public static void injectNotificationManager(ZopimBaseApplication instance, ChannelListener notificationManager) {
        instance.notificationManager = notificationManager;
    }

    public static void injectSessionManager(ZopimBaseApplication instance, SessionSettings sessionManager) {
        // The session settings set here are read by the service settings, the connection listener
        // and the boot and token handlers, so they must be injected before any of those run.
        instance.sessionManager = sessionManager;
    }

    public static void injectRemoteConfig(ZopimBaseApplication instance, RemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    public static void injectRolloutPlugin(ZopimBaseApplication instance, RolloutPlugin rolloutPlugin) {
        instance.rolloutPlugin = rolloutPlugin;
    }

    /**
     * Fills the appOpsMonitor field, on which registerOpNotedCallback is called.
     */
    public static void injectAppOpsMonitor(ZopimBaseApplication instance, AppOpsMonitor appOpsMonitor) {
        instance.appOpsMonitor = appOpsMonitor;
    }
}
