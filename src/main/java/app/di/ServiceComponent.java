package app.di;

import android.app.Application;
import android.content.Context;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import com.zopim.service.ZopimService;
import com.zopim.service.ZopimService_MembersInjector;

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
import chat.helper.ChatHelper;
import chat.helper.ChatHelperImpl;
import chat.helper.ChatHelperImplFactory;
import chat.helper.ChatHelperInjector;
import chat.helper.EventSink;
import chat.helper.EventSinkImpl;
import chat.helper.EventSinkImplFactory;
import chat.helper.EventSinkInjector;
import connection.ChatConnection;
import connection.RequestQueue;
import credentials.CredentialStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import serialization.Serializer;
import serialization.SerializerProvider;
import websocket.WebSocketClient;

/**
 * Component for the background service graph; it depends on an already built ZopimInjector for the
 * application and shared services.
 */
public final class ServiceComponent {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only the socket and credential chain is held in Providers; everything else is built anew on
     * each call, so no instance here is cached.
     */
    private static final class ServiceComponentImpl implements ZopimServiceInjector {
        private Provider<Application> applicationProvider;
        private Provider<Context> contextProvider;
        private Provider<Serializer> serializerProvider;
        private Provider<WebSocketClient> webSocketClientProvider;
        private Provider<CredentialStore> credentialStoreProvider;
        private Provider<WebSocketConnection> webSocketConnectionProvider;
        private Provider<ChatConnection> chatConnectionProvider;
        /**
         * Self-reference kept for symmetry; nothing in this class reads it.
         */
        private final ServiceComponentImpl component = this;
        private final AppModule2 appModule2;
        private final ZopimInjector zopimInjector;
        private final ServiceModule serviceModule;

        private ServiceComponentImpl(AppModule2 appModule2, ServiceModule serviceModule,
                ZopimInjector zopimInjector) {
            this.appModule2 = appModule2;
            this.zopimInjector = zopimInjector;
            this.serviceModule = serviceModule;
            initialize(appModule2, serviceModule, zopimInjector);
        }

        /**
         * Every call builds a fully injected new session, so the service and the event monitor
         * each receive a different AgentSession.
         */
        private AgentSession agentSession() {
            return injectAgentSession(AgentSessionFactory.newInstance());
        }

        private ChatEventMonitor chatEventMonitor() {
            return ChatEventMonitorFactory.provideChatEventMonitor(appModule2, agentSession());
        }

        /**
         * Settings, chat model, context and dispatcher are all derived from the parent's
         * Application; a null from the parent fails fast in the check.
         */
        private SessionSettings sessionSettings() {
            return ServiceSessionSettingsFactory.provideSessionSettings(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private ChatModel chatModel() {
            return ServiceChatModelFactory.provideChatModel(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private Context context() {
            return ServiceContextFactory.provideContext(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private ChatHelperImpl chatHelperImpl() {
            return injectChatHelperImpl(ChatHelperImplFactory.newInstance());
        }

        private Dispatcher dispatcher() {
            return ServiceDispatcherFactory.provideDispatcher(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        /**
         * Providers are nested so each is assigned before the next factory captures it; the
         * application provider defers to the parent on every get().
         */
        private void initialize(AppModule2 appModule2, ServiceModule serviceModule, ZopimInjector zopimInjector) {
            webSocketClientProvider = SerializerFactory.create(serviceModule,
                    serializerProvider = SerializerProvider.create(
                            contextProvider = ServiceContextFactory.create(appModule2,
                                    applicationProvider = new ApplicationProvider(zopimInjector))));
            credentialStoreProvider = CredentialStoreFactory.create(appModule2, applicationProvider);
            // None of these providers are scoped, so each get() on the chat connection provider
            // builds a new WebSocketConnection, client and serializer.
            chatConnectionProvider = QueueFactory.create(serviceModule,
                    webSocketConnectionProvider = WebSocketConnectionFactory.create(webSocketClientProvider,
                            credentialStoreProvider));
        }

        @CanIgnoreReturnValue
        private AgentSession injectAgentSession(AgentSession session) {
            ChatSessionMembersInjector.injectChatHelper(session, chatHelper());
            // The session receives the provider rather than a connection, so it can obtain a new
            // connection each time it asks.
            ChatSessionMembersInjector.injectChatConnectionProvider(session, chatConnectionProvider);
            ChatSessionMembersInjector.injectDispatcher(session, dispatcher());
            ChatSessionMembersInjector.injectChatModel(session, chatModel());
            ChatSessionMembersInjector.injectRequestQueue(session, requestQueue());
            ChatSessionMembersInjector.injectConfig(session,
                    AgentSessionConfigFactory.provideAgentSessionConfig(appModule2));
            ChatSessionMembersInjector.injectEventSink(session, eventSink());
            ChatSessionMembersInjector.injectTranslationService(session, translationService());
            return session;
        }

        @CanIgnoreReturnValue
        private ChatHelperImpl injectChatHelperImpl(ChatHelperImpl helper) {
            ChatHelperInjector.injectRequestFactory(helper, ReportFactory.provideAttachment(serviceModule));
            return helper;
        }

        @CanIgnoreReturnValue
        private EventSinkImpl injectEventSinkImpl(EventSinkImpl sink) {
            EventSinkInjector.injectRequestFactory(sink, ReportFactory.provideAttachment(serviceModule));
            return sink;
        }

        @CanIgnoreReturnValue
        private RequestMonitor injectRequestMonitor(RequestMonitor monitor) {
            RequestMonitorInjector.injectDispatcher(monitor, dispatcher());
            return monitor;
        }

        /**
         * Local bindings come first, then the analytics, rollout plugin and attachment service are
         * pulled from the parent component, sharing its singletons.
         */
        @CanIgnoreReturnValue
        private ZopimService injectZopimService(ZopimService service) {
            // Built from the module directly, separate from the unscoped credentialStoreProvider
            // used by the socket chain.
            ZopimService_MembersInjector.injectCredentialStore(service, credentialStore());
            ZopimService_MembersInjector.injectSessionSettings(service, sessionSettings());
            ZopimService_MembersInjector.injectAgentSession(service, agentSession());
            ZopimService_MembersInjector.injectConnectivityReceiver(service, connectivityReceiver());
            ZopimService_MembersInjector.injectPasswordReset(service, passwordReset());
            ZopimService_MembersInjector.injectChatEventMonitor(service, chatEventMonitor());
            ZopimService_MembersInjector.injectAnalytics(service,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getConnection()));
            ZopimService_MembersInjector.injectRolloutPlugin(service,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getRolloutPlugin()));
            ZopimService_MembersInjector.injectZendeskAttachment(service,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getAttachmentService()));
            return service;
        }

        private ChatHelper chatHelper() {
            return ChatFactory.provideChatHelper(serviceModule, chatHelperImpl());
        }

        private ConnectivityReceiver connectivityReceiver() {
            return ServiceConnectivityReceiverFactory.provideConnectivityReceiver(appModule2, context());
        }

        private PasswordReset passwordReset() {
            // Each reset helper gets its own request factory instance.
            return PasswordResetFactory.providePasswordReset(appModule2, ReportFactory.provideAttachment(serviceModule));
        }

        private EventSink eventSink() {
            return EventSinkFactory.provideEventSink(serviceModule, eventSinkImpl());
        }

        private EventSinkImpl eventSinkImpl() {
            return injectEventSinkImpl(EventSinkImplFactory.newInstance());
        }

        private TranslationService translationService() {
            return TranslationServiceFactory.provideTranslationService(appModule2, new TranslationServiceImpl());
        }

        private CredentialStore credentialStore() {
            return CredentialStoreFactory.provideCredentialStore(appModule2,
                    Preconditions.checkNotNullFromComponent(zopimInjector.getApplication()));
        }

        private RequestQueue requestQueue() {
            return RequestQueueFactory.provideRequestQueue(appModule2, requestMonitor());
        }

        private RequestMonitor requestMonitor() {
            return injectRequestMonitor(RequestMonitorFactory.newInstance());
        }

        @Override
        public void inject(ZopimService service) {
            injectZopimService(service);
        }

        /**
         * Bridges the parent component into this graph as a Provider, checking for null on every
         * call rather than caching the Application.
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
    }

    /**
     * The parent ZopimInjector is mandatory; both modules default to new instances when not set.
     */
    public static final class Builder {
        private AppModule2 appModule2;
        private ServiceModule serviceModule;
        private ZopimInjector zopimInjector;

        private Builder() {}

        public Builder zopimInjector(ZopimInjector zopimInjector) {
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
