/*
 * Supplies the app-wide objects, each tied to the one Application. The constructor keeps it as a
 * ZopimApp, and each provide method either builds a new object around it or returns its argument
 * unchanged. Returning the argument binds an interface to the implementation the caller passes in.
 * No method caches anything, so every call returns a new object; ZopimAppComponent wraps most of
 * the providers it builds from this module in DoubleCheck to keep one instance. The channel
 * listener and the notification sounds read the app's session manager while they are being built.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import com.zendesk.android.remoteconfig.RemoteConfig;
import com.zendesk.android.remoteconfig.ipm.IpmManager;
import com.zopim.ZopimApp;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.model.mem.ChatModelImpl;
import com.zopim.ui.loading.LoadingPresenter;
import com.zopim.ui.login.LoginPresenter;
import com.zopim.ui.shared.ForegroundDetector;
import com.zopim.util.RolloutPlugin;

import app.preferences.SessionSettings;
import app.support.Analytics;
import app.support.ConnectivityReceiver;
import app.support.RateAppHelper;
import app.support.AppInfo;
import dialogs.LoginDialogs;
import chat.MainThreadDispatcher;
import chat.errors.ChatErrorNotifier;
import chat.errors.ChatNotifier;
import chat.notify.ChannelListener;
import chat.notify.NotificationPresenter;
import chat.notify.NotificationSounds;
import chat.notify.RingtonePlayer;
import coroutines.CoroutineDispatchers;
import coroutines.Dispatchers;
import push.FcmMessageHandler;
import push.PushHandler;
import ipm.IpmDialogPresenter;

public class AppModule {
    final ZopimApp app;

    public AppModule(Application app) {
        // The cast throws ClassCastException unless the Application is a ZopimApp; the listener
        // and session manager lookups below depend on it.
        this.app = (ZopimApp) app;
    }

    ForegroundDetector provideForegroundDetector() {
        ForegroundDetector helper = new ForegroundDetector();
        // The ZopimApp itself receives the detector's callbacks.
        helper.setListener(app);
        return helper;
    }

    RateAppHelper provideRateAppHelper(Application app, Analytics analytics) {
        return new RateAppHelper(app, analytics);
    }

    Application provideApplication() {
        return app;
    }

    ChatModel provideChatModel(Dispatcher dispatcher) {
        ChatModelImpl chatModel = new ChatModelImpl();
        // The model is initialised with the passed dispatcher before anything else can reach it.
        chatModel.init(dispatcher);

        return chatModel;
    }

    Context provideContext(Application app) {
        return app;
    }

    Dispatchers provideDispatchers(CoroutineDispatchers impl) {
        return impl;
    }

    Dispatcher provideDispatcher() {
        return new MainThreadDispatcher();
    }

    ChatNotifier provideChatNotifier(ChatErrorNotifier impl) {
        return impl;
    }

    PushHandler providePushHandler() {
        return new FcmMessageHandler();
    }

    IpmManager provideIpmManager() {
        // Each call pairs the manager with its own new IpmDialogPresenter.
        return new IpmManager(app, new IpmDialogPresenter());
    }

    LoadingPresenter provideLoadingPresenter() {
        return new LoadingPresenter(app);
    }

    LoginPresenter provideLoginPresenter(LoginDialogs loginDialogs, Analytics analytics) {
        return new LoginPresenter(app, loginDialogs, analytics);
    }

    LoginDialogs provideLoginDialogs() {
        return new LoginDialogs();
    }

    ConnectivityReceiver provideConnectivityReceiver(Context context) {
        return new ConnectivityReceiver(context);
    }

    ChannelListener provideChannelListener(Application application, NotificationSounds notificationSounds) {
        return new NotificationPresenter(
                application,
                notificationSounds,
                ((ZopimApp) application).getSessionManager()
        );
    }

    RemoteConfig provideRemoteConfig() {
        return new RemoteConfig().init(false);
    }

    RolloutPlugin provideRolloutPlugin(Application app, SessionSettings config) {
        RolloutPlugin plugin = new RolloutPlugin(app);

        plugin.setSubdomain(AppInfo.getSubdomainOrDefault(null));

        return plugin;
    }

    NotificationSounds provideNotificationSounds(Application application) {
        // RingtonePlayer is the NotificationSounds implementation, built with the same session
        // manager lookup as the channel listener.
        return new RingtonePlayer(
                application,
                ((ZopimApp) application).getSessionManager()
        );
    }
}
