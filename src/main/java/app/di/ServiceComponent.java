/*
 * Builds the collaborators of a ZopimService as a child of the app-wide graph. The Application,
 * HTTP client, analytics, rollout plugin and attachment service come from the ZopimInjector given
 * to the builder, and AppModule2 and ServiceModule supply the rest. inject(service) is the only
 * entry point: it builds each dependency through the private helpers and sets it on the service
 * through ZopimServiceInjector. The dispatcher, request factory and agent session helpers are
 * called more than once, and nothing here keeps their results, so those pieces are not shared. The
 * agent session gets a Provider of chat connections instead of a connection; that Provider is
 * wired once in initialize.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.service.ZopimService;

import app.chat.session.AgentSession;
import app.chat.session.AgentSessionFactory;
import app.chat.session.ChatSessionMembersInjector;
import app.chat.session.TranslationService;
import app.chat.session.TranslationServiceImpl;
import app.preferences.SessionSettings;
import app.socket.RequestMonitor;
import app.socket.RequestMonitorFactory;
import app.socket.RequestMonitorInjector;
import app.socket.WebSocketConnection;
import app.socket.WebSocketConnectionFactory;
import app.support.ConnectivityReceiver;
import chat.ChatEventMonitor;
import chat.PasswordReset;
import transport.TransportManager;
import transport.TransportManagerImpl;
import transport.TransportManagerImplFactory;
import transport.TransportManagerInjector;
import transport.PublicKeyFetcher;
import transport.PublicKeyFetcherImpl;
import transport.PublicKeyFetcherImplFactory;
import transport.PublicKeyFetcherInjector;
import chat.connection.ChatConnection;
import chat.connection.RequestQueue;
import app.socket.credentials.KeepAliveScheduler;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import app.socket.client.OkHttpWebSocketClient;
import app.socket.client.OkHttpWebSocketClientFactory;
import app.socket.client.WebSocketClient;

public final class ServiceComponent {
    /**
     * Every build() on a new Builder makes an independent component.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the socket and keep-alive chain is held in Providers; everything else is built anew on
     * each call, so no instance here is cached.
     */
    private static final class ServiceComponentImpl implements ZopimServiceInjector {
        /**
         * Reads the parent's Application on every get() and feeds the keep-alive scheduler
         * provider.
         */
        private Provider<Application> applicationProvider;
        private Provider<Context> contextProvider;
        private Provider<OkHttpWebSocketClient> okHttpWebSocketClientProvider;
        private Provider<WebSocketClient> webSocketClientProvider;
        private Provider<KeepAliveScheduler> keepAliveSchedulerProvider;
        private Provider<WebSocketConnection> webSocketConnectionProvider;
        private Provider<ChatConnection> chatConnectionProvider;
        private final ServiceComponentImpl component = this;
        /**
         * The modules and the parent are kept for the per-call helpers, which use them directly
         * instead of the Providers.
         */
        private final AppModule2 appModule2;
        private final ZopimInjector zopimInjector;
        private final ServiceModule serviceModule;

        /**
         * Stores the modules for the helpers, then wires the Providers once; afterwards the
         * component only reads these fields.
         */
        private ServiceComponentImpl(AppModule2 appModule2, ServiceModule serviceModule,
                ZopimInjector zopimInjector) {
            this.appModule2 = appModule2;
            this.zopimInjector = zopimInjector;
            this.serviceModule = serviceModule;
            initialize(appModule2, serviceModule, zopimInjector);
        }

        private AgentSession agentSession() {
            // Every call creates and injects a new AgentSession, so the session set on the service
            // and the one passed to the event monitor are different objects.
            return injectAgentSession(AgentSessionFactory.newInstance());
        }

        private ChatEventMonitor chatEventMonitor() {
            return ChatEventMonitorFactory.provideChatEventMonitor(appModule2, agentSession());
        }

        private SessionSettings sessionSettings() {
            // checkNotNullFromComponent throws NullPointerException if the parent returns a null
            // Application; the same check guards each parent read in this class.
            return ModuleSessionConfigFactory.provideSessionConfig(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private ChatModel chatModel() {
            // Goes through AppModule2 with the Application rather than through the parent
            // component.
            return AppChatModelFactory.provideChatModel(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private Context context() {
            return ModuleContextFactory.provideContext(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private TransportManagerImpl transportManagerImpl() {
            // A new TransportManagerImpl is made on each call and only then gets its request
            // factory injected.
            return injectTransportManagerImpl(TransportManagerImplFactory.newInstance());
        }

        private Dispatcher dispatcher() {
            // Each call asks AppModule2 again, so the agent session and the request monitor each
            // trigger their own call.
            return ModuleDispatcherFactory.provideDispatcher(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private void initialize(AppModule2 appModule2, ServiceModule serviceModule, ZopimInjector zopimInjector) {
            // applicationProvider is assigned inside this argument list so that it exists before
            // the keep-alive scheduler provider below takes it.
            contextProvider = ModuleContextFactory.create(appModule2,
                    applicationProvider = new ApplicationProvider(zopimInjector));
            // Socket clients share the parent's HTTP client.
            webSocketClientProvider = WebSocketClientFactory.create(serviceModule,
                    okHttpWebSocketClientProvider = OkHttpWebSocketClientFactory.create(new HttpClientProvider(zopimInjector)));
            // The scheduler provider must exist before the connection factory receives it; passing
            // the field while it is still null would leave that factory holding null.
            keepAliveSchedulerProvider = KeepAliveSchedulerFactory.create(appModule2, applicationProvider);
            // None of these providers are scoped, so each get() on the chat connection provider
            // builds a new WebSocketConnection, WebSocketClient and OkHttpWebSocketClient.
            chatConnectionProvider = ChatConnectionFactory.create(serviceModule,
                    webSocketConnectionProvider = WebSocketConnectionFactory.create(webSocketClientProvider,
                            keepAliveSchedulerProvider));
        }

        /**
         * The session receives its dependencies one by one. Each helper called here builds its own
         * object, except chatConnectionProvider, the one Provider wired in initialize.
         */
        @CanIgnoreReturnValue
        private AgentSession injectAgentSession(AgentSession session) {
            ChatSessionMembersInjector.injectTransportManager(session, transportManager());
            // The Provider itself is passed, so a new connection chain is built on each get() the
            // session makes.
            ChatSessionMembersInjector.injectConnectionProvider(session, chatConnectionProvider);
            ChatSessionMembersInjector.injectDispatcher(session, dispatcher());
            ChatSessionMembersInjector.injectChatModel(session, chatModel());
            ChatSessionMembersInjector.injectRequestQueue(session, requestQueue());
            ChatSessionMembersInjector.injectChatApi(session,
                    ChatApiFactory.provideChatApi(appModule2));
            ChatSessionMembersInjector.injectPublicKeyFetcher(session, publicKeyFetcher());
            ChatSessionMembersInjector.injectTranslationService(session, translationService());
            return session;
        }

        @CanIgnoreReturnValue
        private TransportManagerImpl injectTransportManagerImpl(TransportManagerImpl impl) {
            // TransportManagerImpl, PublicKeyFetcherImpl and PasswordReset each make their own
            // call for a request factory; ServiceModule.provideRequestFactory returns a new
            // DefaultRequestFactory every time.
            TransportManagerInjector.injectRequestFactory(impl, RequestFactoryFactory.provideRequestFactory(serviceModule));
            return impl;
        }

        @CanIgnoreReturnValue
        private PublicKeyFetcherImpl injectPublicKeyFetcherImpl(PublicKeyFetcherImpl hub) {
            PublicKeyFetcherInjector.injectRequestFactory(hub, RequestFactoryFactory.provideRequestFactory(serviceModule));
            return hub;
        }

        @CanIgnoreReturnValue
        private RequestMonitor injectRequestMonitor(RequestMonitor monitor) {
            RequestMonitorInjector.injectDispatcher(monitor, dispatcher());
            return monitor;
        }

        /**
         * The first six values are built here on every call. The last three are read from the
         * parent, and with ZopimAppComponent as parent they are its single DoubleCheck instances.
         */
        @CanIgnoreReturnValue
        private ZopimService injectZopimService(ZopimService service) {
            // Built from the module directly, separate from the unscoped keepAliveSchedulerProvider
            // used by the socket chain.
            com.zopim.service.ZopimServiceInjector.injectKeepAliveScheduler(service, keepAliveScheduler());
            com.zopim.service.ZopimServiceInjector.injectConfig(service, sessionSettings());
            com.zopim.service.ZopimServiceInjector.injectChat(service, agentSession());
            com.zopim.service.ZopimServiceInjector.injectConnectivity(service, connectivityReceiver());
            com.zopim.service.ZopimServiceInjector.injectPasswordResetHandler(service, passwordReset());
            com.zopim.service.ZopimServiceInjector.injectNotifier(service, chatEventMonitor());
            com.zopim.service.ZopimServiceInjector.injectAnalytics(service,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getConnection()));
            com.zopim.service.ZopimServiceInjector.injectRollout(service,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getRolloutPlugin()));
            com.zopim.service.ZopimServiceInjector.injectAttachments(service,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getAttachmentService()));
            return service;
        }

        private TransportManager transportManager() {
            // ServiceModule returns the impl unchanged, binding TransportManager to
            // TransportManagerImpl.
            return TransportManagerFactory.provideTransportManager(serviceModule, transportManagerImpl());
        }

        private ConnectivityReceiver connectivityReceiver() {
            // Builds a new ConnectivityReceiver per injection from a Context that AppModule2
            // derives from the Application.
            return ModuleConnectivityReceiverFactory.provideConnectivityReceiver(appModule2, context());
        }

        private PasswordReset passwordReset() {
            return PasswordResetFactory.providePasswordReset(appModule2, RequestFactoryFactory.provideRequestFactory(serviceModule));
        }

        private PublicKeyFetcher publicKeyFetcher() {
            // Follows the same binding pattern as transportManager, with its own request factory.
            return PublicKeyFetcherFactory.providePublicKeyFetcher(serviceModule, publicKeyFetcherImpl());
        }

        private PublicKeyFetcherImpl publicKeyFetcherImpl() {
            return injectPublicKeyFetcherImpl(PublicKeyFetcherImplFactory.newInstance());
        }

        private TranslationService translationService() {
            // TranslationServiceImpl is constructed directly and gets no members injected before
            // AppModule2 binds it.
            return TranslationServiceFactory.provideTranslationService(appModule2, new TranslationServiceImpl());
        }

        private KeepAliveScheduler keepAliveScheduler() {
            // Takes the Application straight from the parent, not through applicationProvider.
            return KeepAliveSchedulerFactory.provideKeepAliveScheduler(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private RequestQueue requestQueue() {
            // The queue wraps a new RequestMonitor that already has its dispatcher set.
            return RequestQueueFactory.provideRequestQueue(appModule2, requestMonitor());
        }

        private RequestMonitor requestMonitor() {
            return injectRequestMonitor(RequestMonitorFactory.create());
        }

        @Override
        public void inject(ZopimService service) {
            injectZopimService(service);
        }

        /**
         * Defers the parent lookup to get(), so initialize can wire providers before anything asks
         * for the Application; a null from the parent throws there.
         */
        private static final class ApplicationProvider implements Provider<Application> {
            private final ZopimInjector zopimInjector;

            ApplicationProvider(ZopimInjector zopimInjector) {
                this.zopimInjector = zopimInjector;
            }

            @Override
            public Application get() {
                return Preconditions.checkNotNullFromComponent(zopimInjector.getApplication());
            }
        }

        /**
         * Hands out the parent's shared HTTP client.
         */
        private static final class HttpClientProvider implements Provider<OkHttpClient> {
            private final ZopimInjector zopimInjector;

            HttpClientProvider(ZopimInjector zopimInjector) {
                this.zopimInjector = zopimInjector;
            }

            @Override
            public OkHttpClient get() {
                // Looked up from the parent on every get(); a null throws NullPointerException.
                return Preconditions.checkNotNullFromComponent(zopimInjector.getHttpClient());
            }
        }
    }

    /**
     * zopimInjector must be set; AppModule2 and ServiceModule are optional and default to new
     * instances in build().
     */
    public static final class Builder {
        private AppModule2 appModule2;
        private ServiceModule serviceModule;
        private ZopimInjector zopimInjector;

        private Builder() {}

        public Builder zopimInjector(ZopimInjector zopimInjector) {
            // checkNotNull rejects null at call time rather than at build().
            this.zopimInjector = Preconditions.checkNotNull(zopimInjector);
            return this;
        }

        public ZopimServiceInjector build() {
            if (appModule2 == null) {
                appModule2 = new AppModule2();
            }
            if (serviceModule == null) {
                serviceModule = new ServiceModule();
            }
            // Throws IllegalStateException when zopimInjector was never set; the module defaults
            // above are filled in first.
            Preconditions.checkBuilderRequirement(zopimInjector, ZopimInjector.class);
            return new ServiceComponentImpl(appModule2, serviceModule, zopimInjector);
        }

        public Builder serviceModule(ServiceModule serviceModule) {
            this.serviceModule = Preconditions.checkNotNull(serviceModule);
            return this;
        }

        public Builder appModule2(AppModule2 appModule2) {
            this.appModule2 = Preconditions.checkNotNull(appModule2);
            return this;
        }
    }
}
