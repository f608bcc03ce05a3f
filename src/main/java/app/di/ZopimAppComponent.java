/*
 * Builds the app-wide object graph and implements ZopimInjector, which injects the ZopimApp,
 * activities and the chat fragment and hands objects to the service component. initialize wires
 * every Provider once in dependency order. Most Providers are wrapped in DoubleCheck, so the first
 * get() builds the object and every later call returns that instance. The unwrapped ones, such as
 * contextProvider and sessionSettingsProvider, and helpers like sessionSettings(),
 * agentStatusUpdater() and presenceNotifier() build a new object on each call. The Builder needs
 * appModule and preferencesModule, and the other modules default.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zendesk.android.remoteconfig.RemoteConfig;
import com.zendesk.android.remoteconfig.ipm.IpmManager;
import com.zendesk.attachment.ZendeskAttachment;
import com.zopim.ZopimApp;
import com.zopim.ZopimAppMembersInjector;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.ui.chat.ChatFragment;
import com.zopim.ui.loading.LoadingActivity;
import com.zopim.ui.loading.LoadingActivity_MembersInjector;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.login.LoginActivityMembersInjector;
import com.zopim.ui.login.LoginPresenter;
import com.zopim.ui.settings.SettingsActivity;
import com.zopim.ui.settings.SettingsActivityInjector;
import com.zopim.ui.shared.BoundZopActivity;
import com.zopim.ui.shared.BoundZopActivity_MembersInjector;
import com.zopim.ui.shared.ForegroundDetector;
import com.zopim.ui.shared.NetworkAwareActivity;
import com.zopim.ui.shared.NetworkAwareActivity_MembersInjector;
import com.zopim.util.RolloutPlugin;

import session.status.AgentStatusUpdater;
import session.status.StatusUpdaterProvider;
import session.status.StatusUpdaterFactory;
import analytics.OperatingHoursModule;
import analytics.OperatingHoursDialogsFactory;
import operatinghours.PresenceNotifier;
import analytics.PresenceNotifierFactory;
import operatinghours.OperatingHoursStateStore;
import analytics.OperatingHoursStoreFactory;
import app.preferences.AccountStorage;
import app.preferences.PublicKeyCryptoFactory;
import app.preferences.NotificationSettings;
import app.preferences.SessionSettings;
import app.preferences.SessionSettingsFactory;
import app.preferences.SessionSettingsInjector;
import app.preferences.UserIdentity;
import app.preferences.SoundSettings;
import app.support.Analytics;
import app.support.AppOpsMonitor;
import app.support.ConnectivityReceiver;
import app.support.RateAppHelper;
import attachments.AttachmentsStore;
import attachments.AttachmentsStoreFactory;
import attachments.FileNameResolver;
import attachments.FileNameResolverFactory;
import dialogs.LoginDialogs;
import chat.errors.ChatErrorNotifierProvider;
import chat.errors.ChatNotifier;
import chat.notify.ChannelListener;
import chat.notify.NotificationSounds;
import chat2.ChatFragmentInjector;
import chat2.AttachmentFilesFactory;
import chat2.AttachmentsViewModelFactory;
import com.zopim.model.ProfileManager;
import coroutines.CoroutineDispatchers;
import coroutines.CoroutineDispatchersFactory;
import coroutines.Dispatchers;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import push.PushHandler;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ZopimAppComponent {
    /**
     * Each builder yields an independent graph with its own singletons.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Singletons live in the DoubleCheck providers held by one instance, so two components built
     * separately share nothing.
     */
    private static final class ZopimAppComponentImpl implements ZopimInjector {
        private Provider<FileNameResolver> fileNameResolverProvider;
        private Provider<AttachmentsStore> attachmentsStoreProvider;
        /**
         * These two are held as factories rather than Providers; the chat fragment receives
         * attachmentsViewModelProvider itself.
         */
        private AttachmentFilesFactory attachmentFilesProvider;
        private AttachmentsViewModelFactory attachmentsViewModelProvider;
        private Provider<RateAppHelper> rateAppHelperProvider;
        private Provider<OkHttpClient> okHttpClientProvider;
        private Provider<ZendeskAttachment> zendeskAttachmentProvider;
        private Provider<Application> applicationProvider;
        private Provider<ForegroundDetector> foregroundDetectorProvider;
        private Provider<Context> contextProvider;
        private Provider<ConnectivityReceiver> connectivityReceiverProvider;
        private Provider<Analytics> analyticsProvider;
        private Provider<SharedPreferences> sharedPreferencesProvider;
        private Provider<UserIdentity> userIdentityProvider;
        /**
         * Holds the SoundSettings singleton, which is used as the profile in SessionSettings.
         */
        private Provider<SoundSettings> userProfileProvider;
        private Provider<AccountStorage> accountStorageProvider;
        private Provider<NotificationSettings> notificationSettingsProvider;
        private Provider<LoginDialogs> loginDialogsProvider;
        private Provider<Dispatcher> dispatcherProvider;
        private Provider<ChatModel> chatModelProvider;
        private Provider<PushHandler> pushHandlerProvider;
        private Provider<RemoteConfig> remoteConfigProvider;
        private Provider<IpmManager> ipmManagerProvider;
        private Provider<NotificationSounds> notificationSoundsProvider;
        private Provider<ChannelListener> channelListenerProvider;
        private Provider<ChatNotifier> chatNotifierProvider;
        private Provider<SessionSettings> sessionSettingsProvider;
        private Provider<RolloutPlugin> rolloutPluginProvider;
        private Provider<Dispatchers> dispatchersProvider;
        private final ZopimAppComponentImpl component = this;
        /**
         * The per-call helpers use the three modules kept here; the other modules are only needed
         * while initialize wires the Providers.
         */
        private final StatusUpdaterFactory storageModule;
        private final OperatingHoursModule operatingHoursModule;
        private final AppModule appModule;

        /**
         * Keeps the three modules the helpers need, then wires every Provider once; nothing is
         * rewired after construction.
         */
        private ZopimAppComponentImpl(AppModule appModule, AnalyticsTrackerModule analyticsTrackerModule,
                NetworkModule networkModule, PreferencesModule preferencesModule,
                StatusUpdaterFactory storageModule, OperatingHoursModule operatingHoursModule) {
            this.storageModule = storageModule;
            this.operatingHoursModule = operatingHoursModule;
            this.appModule = appModule;
            initialize(appModule, analyticsTrackerModule, networkModule, preferencesModule, storageModule,
                    operatingHoursModule);
        }

        private AppOpsMonitor appOpsMonitor() {
            // Builds a new monitor on each call, with its own CoroutineDispatchers rather than the
            // dispatchersProvider singleton.
            return new AppOpsMonitor(context(), new CoroutineDispatchers());
        }

        private AgentStatusUpdater agentStatusUpdater() {
            // Each call builds a new SessionSettings for the updater, so no two updaters share
            // settings.
            return StatusUpdaterProvider.provide(storageModule, sessionSettings());
        }

        private SessionSettings sessionSettings() {
            // Unscoped: each call wraps the shared SharedPreferences in a new SessionSettings and
            // injects the singleton sound settings, identity and notification settings, so all
            // copies read the same stores.
            return injectSessionSettings(SessionSettingsFactory.newInstance(sharedPreferencesProvider.get()));
        }

        private Context context() {
            // The Context comes from the Application singleton on each call, through the same
            // factory as contextProvider.
            return ApplicationContextFactory.provideContext(appModule, applicationProvider.get());
        }

        private void initialize(AppModule appModule, AnalyticsTrackerModule analyticsTrackerModule,
                NetworkModule networkModule, PreferencesModule preferencesModule,
                StatusUpdaterFactory storageModule, OperatingHoursModule operatingHoursModule) {
            // Order matters: a Provider field passed into a factory must already be assigned, or
            // the factory is handed null. The Application comes first because the context,
            // analytics and several AppModule providers read it.
            applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModule));
            foregroundDetectorProvider = DoubleCheck.provider(ForegroundDetectorFactory.create(appModule));
            connectivityReceiverProvider = DoubleCheck.provider(ConnectivityReceiverFactory.create(appModule,
                    contextProvider = ApplicationContextFactory.create(appModule, applicationProvider)));
            analyticsProvider = DoubleCheck.provider(AnalyticsFactory.create(analyticsTrackerModule, applicationProvider));
            // This SharedPreferences singleton backs every SessionSettings and the operating-hours
            // store.
            sharedPreferencesProvider = DoubleCheck.provider(PreferencesFactory.create(preferencesModule));
            // The identity reads the account storage, so the storage provider must exist first;
            // profile, storage, identity and notification settings all end up as singletons.
            userProfileProvider = DoubleCheck.provider(SoundSettingsFactory.create(preferencesModule));
            accountStorageProvider = DoubleCheck.provider(
                    AccountStorageFactory.create(preferencesModule, PublicKeyCryptoFactory.getInstance()));
            userIdentityProvider = DoubleCheck.provider(UserIdentityFactory.create(preferencesModule, accountStorageProvider));
            // Notification settings take analyticsProvider, which is why analytics is wired above
            // the preference singletons.
            notificationSettingsProvider = DoubleCheck.provider(NotificationSettingsFactory.create(preferencesModule, analyticsProvider));
            loginDialogsProvider = DoubleCheck.provider(LoginDialogsFactory.create(appModule));
            chatModelProvider = DoubleCheck.provider(ChatModelFactory.create(appModule,
                    dispatcherProvider = DoubleCheck.provider(DispatcherFactory.create(appModule))));
            pushHandlerProvider = DoubleCheck.provider(PushHandlerFactory.create(appModule));
            remoteConfigProvider = DoubleCheck.provider(RemoteConfigFactory.create(appModule));
            ipmManagerProvider = DoubleCheck.provider(IpmManagerFactory.create(appModule));
            notificationSoundsProvider = DoubleCheck.provider(
                    NotificationSoundsFactory.create(appModule, applicationProvider));
            // The channel listener takes notificationSoundsProvider, so the sounds singleton is
            // wired just before it and both use the one sounds instance.
            channelListenerProvider = DoubleCheck.provider(
                    ChannelListenerFactory.create(appModule, applicationProvider, notificationSoundsProvider));
            chatNotifierProvider = DoubleCheck.provider(
                    ChatNotifierFactory.create(appModule, ChatErrorNotifierProvider.getInstance()));
            // Left unwrapped, so each get() makes a new SessionSettings over the same four
            // singletons.
            sessionSettingsProvider = SessionSettingsFactory.create(sharedPreferencesProvider, userIdentityProvider,
                    notificationSettingsProvider, userProfileProvider);
            rolloutPluginProvider = DoubleCheck.provider(
                    RolloutPluginFactory.create(appModule, applicationProvider, sessionSettingsProvider));
            dispatchersProvider = DoubleCheck.provider(
                    DispatchersFactory.create(appModule, CoroutineDispatchersFactory.create()));
            fileNameResolverProvider = FileNameResolverFactory.create(contextProvider);
            // Nothing in this chain is wrapped in DoubleCheck, so each use of the view-model
            // factory can build a new attachments store and file name resolver.
            attachmentsViewModelProvider = AttachmentsViewModelFactory.create(
                    attachmentFilesProvider = AttachmentFilesFactory.create(
                            attachmentsStoreProvider = AttachmentsStoreFactory.create(contextProvider,
                                    dispatchersProvider, fileNameResolverProvider)));
            // The rating helper singleton is built with the same Application and Analytics
            // instances.
            rateAppHelperProvider = DoubleCheck.provider(
                    RateAppHelperFactory.create(appModule, applicationProvider, analyticsProvider));
            zendeskAttachmentProvider = DoubleCheck.provider(AttachmentFactory.create(networkModule,
                    okHttpClientProvider = DoubleCheck.provider(HttpClientFactory.create(networkModule))));
        }

        /**
         * Only these three members are set here, because the SharedPreferences already went in
         * through newInstance.
         */
        @CanIgnoreReturnValue
        private SessionSettings injectSessionSettings(SessionSettings settings) {
            SessionSettingsInjector.injectProfile(settings, userProfileProvider.get());
            SessionSettingsInjector.injectIdentity(settings, userIdentityProvider.get());
            SessionSettingsInjector.injectNotificationSettings(settings, notificationSettingsProvider.get());
            return settings;
        }

        @CanIgnoreReturnValue
        private BoundZopActivity injectBoundZopActivity(BoundZopActivity activity) {
            // Members declared on NetworkAwareActivity go in first, then BoundZopActivity's own;
            // LoadingActivity and SettingsActivity repeat the same sequence before their extras.
            NetworkAwareActivity_MembersInjector.injectBackgroundMonitor(activity, foregroundDetectorProvider.get());
            NetworkAwareActivity_MembersInjector.injectConnectionWatcher(activity,
                    connectivityReceiverProvider.get());
            NetworkAwareActivity_MembersInjector.injectTracker(activity, analyticsProvider.get());
            // The status updater and the presence notifier are each built fresh per activity.
            // presenceNotifier() builds a second AgentStatusUpdater for itself, so the activity
            // and its notifier hold different updaters.
            BoundZopActivity_MembersInjector.injectStatusUpdater(activity, agentStatusUpdater());
            BoundZopActivity_MembersInjector.injectPresenceNotifier(activity, presenceNotifier());
            return activity;
        }

        @CanIgnoreReturnValue
        private ChatFragment injectChatFragment(ChatFragment fragment) {
            // The fragment gets the view-model factory itself rather than a built view model.
            ChatFragmentInjector.injectAttachmentsViewModelProvider(fragment, attachmentsViewModelProvider);
            ChatFragmentInjector.injectAnalytics(fragment, analyticsProvider.get());
            ChatFragmentInjector.injectAppRating(fragment, rateAppHelperProvider.get());
            // This attachment service singleton was built with the shared HTTP client.
            ChatFragmentInjector.injectAttachment(fragment, zendeskAttachmentProvider.get());
            return fragment;
        }

        @CanIgnoreReturnValue
        private LoadingActivity injectLoadingActivity(LoadingActivity activity) {
            NetworkAwareActivity_MembersInjector.injectBackgroundMonitor(activity, foregroundDetectorProvider.get());
            NetworkAwareActivity_MembersInjector.injectConnectionWatcher(activity,
                    connectivityReceiverProvider.get());
            NetworkAwareActivity_MembersInjector.injectTracker(activity, analyticsProvider.get());
            BoundZopActivity_MembersInjector.injectStatusUpdater(activity, agentStatusUpdater());
            BoundZopActivity_MembersInjector.injectPresenceNotifier(activity, presenceNotifier());
            LoadingActivity_MembersInjector.injectPresenter(activity,
                    LoadingPresenterFactory.provideLoadingPresenter(appModule));
            return activity;
        }

        @CanIgnoreReturnValue
        private LoginActivity injectLoginActivity(LoginActivity activity) {
            // LoginActivity gets no status updater or presence notifier, only the network-aware
            // members plus the login pieces.
            NetworkAwareActivity_MembersInjector.injectBackgroundMonitor(activity, foregroundDetectorProvider.get());
            NetworkAwareActivity_MembersInjector.injectConnectionWatcher(activity,
                    connectivityReceiverProvider.get());
            NetworkAwareActivity_MembersInjector.injectTracker(activity, analyticsProvider.get());
            LoginActivityMembersInjector.injectDialogs(activity, loginDialogsProvider.get());
            // The presenter is new per activity but receives the same LoginDialogs singleton
            // injected just above.
            LoginActivityMembersInjector.injectPresenter(activity, loginPresenter());
            return activity;
        }

        @CanIgnoreReturnValue
        private SettingsActivity injectSettingsActivity(SettingsActivity activity) {
            NetworkAwareActivity_MembersInjector.injectBackgroundMonitor(activity, foregroundDetectorProvider.get());
            NetworkAwareActivity_MembersInjector.injectConnectionWatcher(activity,
                    connectivityReceiverProvider.get());
            NetworkAwareActivity_MembersInjector.injectTracker(activity, analyticsProvider.get());
            BoundZopActivity_MembersInjector.injectStatusUpdater(activity, agentStatusUpdater());
            BoundZopActivity_MembersInjector.injectPresenceNotifier(activity, presenceNotifier());
            // A fresh SessionSettings serves as the preference manager; it reads the same
            // singleton stores as every other copy.
            SettingsActivityInjector.injectPreferenceManager(activity, sessionSettings());
            // This is the same ForegroundDetector singleton as the background monitor injected
            // above.
            SettingsActivityInjector.injectForegroundDetector(activity, foregroundDetectorProvider.get());
            return activity;
        }

        @CanIgnoreReturnValue
        private NetworkAwareActivity injectNetworkAwareActivity(NetworkAwareActivity activity) {
            // Sets only the three network-aware members, the shared prefix of every other activity
            // injector.
            NetworkAwareActivity_MembersInjector.injectBackgroundMonitor(activity, foregroundDetectorProvider.get());
            NetworkAwareActivity_MembersInjector.injectConnectionWatcher(activity,
                    connectivityReceiverProvider.get());
            NetworkAwareActivity_MembersInjector.injectTracker(activity, analyticsProvider.get());
            return activity;
        }

        @CanIgnoreReturnValue
        private ZopimApp injectZopimApp(ZopimApp app) {
            // The session manager is set first and is a new SessionSettings, not the instance held
            // by any other object.
            ZopimAppMembersInjector.injectSessionManager(app, sessionSettings());
            ZopimAppMembersInjector.injectDispatcher(app, dispatcherProvider.get());
            // This is the same chat model singleton that getProfileManager reads.
            ZopimAppMembersInjector.injectChatModel(app, chatModelProvider.get());
            ZopimAppMembersInjector.injectAnalytics(app, analyticsProvider.get());
            ZopimAppMembersInjector.injectNotificationHandler(app, pushHandlerProvider.get());
            ZopimAppMembersInjector.injectRemoteConfig(app, remoteConfigProvider.get());
            ZopimAppMembersInjector.injectIpmManager(app, ipmManagerProvider.get());
            // The first get() here builds the channel listener if nothing asked for it earlier;
            // from then on the app and any later caller share it.
            ZopimAppMembersInjector.injectNotificationManager(app, channelListenerProvider.get());
            ZopimAppMembersInjector.injectChatNotifier(app, chatNotifierProvider.get());
            ZopimAppMembersInjector.injectRolloutPlugin(app, rolloutPluginProvider.get());
            ZopimAppMembersInjector.injectAppOpsMonitor(app, appOpsMonitor());
            return app;
        }

        private LoginPresenter loginPresenter() {
            // Builds a new presenter per call, sharing the LoginDialogs and Analytics singletons.
            return LoginPresenterFactory.provideLoginPresenter(appModule, loginDialogsProvider.get(),
                    analyticsProvider.get());
        }

        private PresenceNotifier presenceNotifier() {
            OperatingHoursModule module = operatingHoursModule;
            // The dialogs, state store and status updater are all built anew on every call.
            return PresenceNotifierFactory.providePresenceNotifier(module, OperatingHoursDialogsFactory.provideOperatingHoursDialogs(module),
                    operatingHoursStore(), agentStatusUpdater());
        }

        private OperatingHoursStateStore operatingHoursStore() {
            // The store is built over the shared SharedPreferences singleton.
            return OperatingHoursStoreFactory.provideOperatingHoursStore(operatingHoursModule, sharedPreferencesProvider.get());
        }

        @Override
        public Application getApplication() {
            // Like getConnection, getAttachmentService, getRolloutPlugin and getHttpClient, this
            // returns a DoubleCheck singleton, which the service component reads on each use.
            return applicationProvider.get();
        }

        @Override
        public void injectApp(ZopimApp instance) {
            injectZopimApp(instance);
        }

        @Override
        public Analytics getConnection() {
            // Returns the Analytics singleton, which the service injects as its analytics.
            return analyticsProvider.get();
        }

        @Override
        public void inject(LoginActivity target) {
            injectLoginActivity(target);
        }

        @Override
        public void inject(BoundZopActivity target) {
            injectBoundZopActivity(target);
        }

        @Override
        public ZendeskAttachment getAttachmentService() {
            return zendeskAttachmentProvider.get();
        }

        @Override
        public void inject(SettingsActivity target) {
            injectSettingsActivity(target);
        }

        @Override
        public RateAppHelper getRateAppHelper() {
            // Returns the same singleton the chat fragment receives.
            return rateAppHelperProvider.get();
        }

        @Override
        public RolloutPlugin getRolloutPlugin() {
            // This is the same rollout plugin singleton that is injected into ZopimApp.
            return rolloutPluginProvider.get();
        }

        @Override
        public void inject(NetworkAwareActivity target) {
            injectNetworkAwareActivity(target);
        }

        @Override
        public void inject(ChatFragment target) {
            injectChatFragment(target);
        }

        @Override
        public void inject(LoadingActivity target) {
            injectLoadingActivity(target);
        }

        @Override
        public ProfileManager getProfileManager() {
            // Asking for the profile manager builds the chat model singleton, and with it the
            // dispatcher, if neither exists yet.
            return chatModelProvider.get().getProfileManager();
        }

        @Override
        public OkHttpClient getHttpClient() {
            return okHttpClientProvider.get();
        }
    }

    /**
     * Only appModule, preferencesModule, storageModule and operatingHoursModule have setters, so
     * the analytics tracker and network modules are always new default instances.
     */
    public static final class Builder {
        private AppModule appModule;
        private AnalyticsTrackerModule analyticsTrackerModule;
        private NetworkModule networkModule;
        private PreferencesModule preferencesModule;
        private StatusUpdaterFactory storageModule;
        private OperatingHoursModule operatingHoursModule;

        private Builder() {}

        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public ZopimInjector build() {
            // checkBuilderRequirement throws IllegalStateException if appModule or
            // preferencesModule was never set; the remaining modules fall back to defaults.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (analyticsTrackerModule == null) {
                analyticsTrackerModule = new AnalyticsTrackerModule();
            }
            if (networkModule == null) {
                networkModule = new NetworkModule();
            }
            Preconditions.checkBuilderRequirement(preferencesModule, PreferencesModule.class);
            if (storageModule == null) {
                storageModule = new StatusUpdaterFactory();
            }
            if (operatingHoursModule == null) {
                operatingHoursModule = new OperatingHoursModule();
            }
            return new ZopimAppComponentImpl(appModule, analyticsTrackerModule, networkModule, preferencesModule,
                    storageModule, operatingHoursModule);
        }

        public Builder operatingHoursModule(OperatingHoursModule operatingHoursModule) {
            this.operatingHoursModule = Preconditions.checkNotNull(operatingHoursModule);
            return this;
        }

        public Builder preferencesModule(PreferencesModule preferencesModule) {
            this.preferencesModule = Preconditions.checkNotNull(preferencesModule);
            return this;
        }

        /**
         * storageModule is a StatusUpdaterFactory, and the per-call agentStatusUpdater() builds
         * through it.
         */
        public Builder storageModule(StatusUpdaterFactory storageModule) {
            this.storageModule = Preconditions.checkNotNull(storageModule);
            return this;
        }
    }
}
