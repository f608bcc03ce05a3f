/*
 * Builds and manages a single process-wide SDK instance. The static setup validates the key and
 * options, picks the service environment, and wires caching, network clients, error reporting,
 * state sending, analytics and the Client. It then loads cached or embedded configuration on the
 * calling thread and finishes the network fetch on a background scheduler. The flag repository,
 * custom properties, container register and variant pubsub are static and outlive any instance,
 * while the scheduler and closeables belong to an instance and are released by shutdown. A
 * volatile CoreState drives the lifecycle: Initial, then SettingUp, then Set, or Corrupted on
 * failure; background tasks check it under the shared lock before acting.
 */
package io.rollout.client;

import io.rollout.analytics.Analytics;
import io.rollout.analytics.AnalyticsFactory;
import io.rollout.configuration.BUID;
import io.rollout.configuration.CacheConfiguration;
import io.rollout.configuration.CachedConfigurationLoader;
import io.rollout.configuration.ConfigurationComparator;
import io.rollout.configuration.ConfigurationFactory;
import io.rollout.configuration.ConfigurationFetcher;
import io.rollout.configuration.DisabledCacheConfiguration;
import io.rollout.configuration.EmbeddedCacheConfiguration;
import io.rollout.configuration.Register;
import io.rollout.configuration.StateSender;
import io.rollout.context.Context;
import io.rollout.events.Pubsub;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsRepositoryImpl;
import io.rollout.flags.RoxStringBase;
import io.rollout.io.Storage;
import io.rollout.io.StorageEntry;
import io.rollout.logging.Logger;
import io.rollout.logging.Logging;
import io.rollout.networking.HttpClientFactory;
import io.rollout.networking.Response;
import io.rollout.networking.URLBuilder;
import okhttp3.OkHttpClient;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.properties.CustomPropertyGenerator;
import io.rollout.properties.DynamicPropertyRule;
import io.rollout.reporting.DeviceProperties;
import io.rollout.reporting.ErrorReporter;
import io.rollout.security.ISignatureVerifier;
import io.rollout.security.SignatureVerifier;
import io.rollout.security.SignatureVerifierFake;
import io.rollout.utils.CompletedFutureImpl;

import java.io.Closeable;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import container.ContainerHandler;

/**
 * <h1>Core</h1>
 * This  class is responsible for all SDK instance functionality
 */
@SuppressWarnings("WeakerAccess")
public class Core {

    /* Singleton */
    private static Core instance = null;

    private static Context context;

    /* Static Members */
    private static final Pubsub<RoxStringBase> variantsPubsub = new Pubsub<>();
    /**
     * Built on variantsPubsub, the same channel handed to the StateSender and the Client, so
     * variant events from flags reach every subscriber of that one pubsub.
     */
    private static final FeatureFlagsRepository featureFlagsRepository = new FeatureFlagsRepositoryImpl(variantsPubsub);
    private static final CustomPropertiesRepository customPropertiesRepository = new CustomPropertiesRepository();
    /**
     * Registers containers into the shared flag repository; shutdown clears all of them, so they
     * must be registered again after a new setup.
     */
    private static final Register register = new Register(featureFlagsRepository);

    /**
     * Guards setup and the background state-send and periodic-fetch tasks, so a scheduled fetch
     * never runs while setup or shutdown holds it.
     */
    private static final Object lock = new Object();

    /**
     * Volatile so scheduler and state-sender threads see transitions made by setup; all writes go
     * through setState.
     */
    private static volatile CoreState state = CoreState.Initial;

    /* instance members */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2,
            new NamedThreadFactory());// 2 threads for scheduler

    /**
     * Released in insertion order by shutdown: analytics first when it was created, then the
     * client.
     */
    private final List<Closeable> closeables;

    private final Settings settings;

    private final OptionsBase options;
    private final DeviceProperties deviceProperties;
    private final BUID buid;

    private final Client client ;

    /**
     * Unchecked wrapper thrown after the state has already been set to Corrupted, so the next
     * setup call shuts down and retries.
     */
    public static class SetupException extends RuntimeException {
        public SetupException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Called on a scheduler thread once the client's first setup future completes, before the
     * state becomes Set.
     */
    public interface SetupListener {
        /**
         * reports about core setup complete. core is ready for usage
         */
        void onCoreSetupComplete();
    }

    /* Singleton Constructor */
    private Core(Settings settings, final OptionsBase options, DeviceProperties devicePropertiesProvider,
                 Storage storage, final TargetGroupLinkArchiver targetGroupLinkArchiver, EmbeddedCacheConfiguration embeddedConfiguration) {
        // The constructor runs under the setup lock; any exception it throws leaves the state
        // Corrupted through the catch in setup.
        closeables = new ArrayList<>();
        // create configuration fetcher and stateSender

        boolean apiKeyDisclosedToCDN;
        // Local copy, because a UUID-style key forces verification off below without changing the
        // options object.
        boolean disableSignatureVerification = options.isDisableSignatureVerification();
        IEnvironment rolloutEnvironment;
        this.settings = settings;

        // Only without a roxy URL is the key checked: it must be non-empty and match one of two
        // shapes; with a roxy URL the environment comes from options alone.
        if (null == options.getRoxyURL()) {
            if (settings.getRoxKey() == null || settings.getRoxKey().isEmpty()) {
                throw new IllegalArgumentException("Invalid featurely apikey - must be specified");
            }
            // A 24-character lowercase hex key matches the first pattern, and an 8-4-4-4-12
            // lowercase hex key with dashes matches the second; uppercase hex matches neither and
            // is rejected below.
            boolean keyLooksLikeObjectId = settings.getRoxKey().matches("^[a-f\\d]{24}$");
            boolean keyLooksLikeUuid = settings.getRoxKey().matches("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$");
            // only object-id style keys use the default environment
            apiKeyDisclosedToCDN = keyLooksLikeObjectId;

            if (!keyLooksLikeObjectId && !keyLooksLikeUuid) {
                throw new IllegalArgumentException("Illegal featurely apikey");
            }

            options.getNetworkConfigurationsOptions();
            // Object-id keys use the default no-argument Environment; UUID keys use the platform
            // environment and always have signature verification turned off, whatever the option
            // says.
            if (apiKeyDisclosedToCDN) {
                rolloutEnvironment = new Environment();
            } else {
                rolloutEnvironment = Environment.createPlatformEnvironment();
                disableSignatureVerification = true;
            }
        } else {
            rolloutEnvironment = Environment.createFromOptions(options);
        }
        // The proxy is attached to whichever environment was chosen before it is stored in
        // settings, so later readers of settings.getRolloutEnvironment() see it.
        rolloutEnvironment.setProxyConfig(options.getProxyConfig());
        settings.setRolloutEnvironment(rolloutEnvironment);
        this.options = options;
        this.deviceProperties = devicePropertiesProvider;
        // create buid
        buid = new BUID(devicePropertiesProvider, settings);

        // With caching disabled, storage is never read; otherwise the comparator decides between
        // the stored response and the embedded configuration.
        CachedConfigurationLoader cachedConfigLoader;
        if (settings.isCachingDisabled()) {
            cachedConfigLoader = new DisabledCacheConfiguration();
        } else {
            final StorageEntry<Response> configurationStorage = storage.getConfigurationStorage();
            CacheConfiguration cachedConfig = new CacheConfiguration(configurationStorage);

            ConfigurationComparator configurationComparator = new ConfigurationComparator(cachedConfig, embeddedConfiguration);
            cachedConfigLoader = configurationComparator.getNewer();
        }

        // Three separate OkHttp clients, for state sending, configuration fetching and error
        // reporting, all built from the same settings.
        final HttpClientFactory httpClientFactory = new HttpClientFactory(settings);

        final OkHttpClient senderNetworkClient = httpClientFactory.stateSenderClient();
        final OkHttpClient fetcherNetworkClient = httpClientFactory.configurationFetcherClient();
        final OkHttpClient bugsnagNetworkClient = httpClientFactory.bugsnagClient();

        // create error reporter
        final ErrorReporter errorReporter = new ErrorReporter(bugsnagNetworkClient, devicePropertiesProvider, buid, settings);
        // Reads back the environment stored in settings a few lines above.
        IEnvironment env = this.settings.getRolloutEnvironment();

        // Receives the possibly overridden verification flag, so a UUID key changes the URLs built
        // here too.
        final URLBuilder urlBuilder = new URLBuilder(buid, devicePropertiesProvider, env, featureFlagsRepository,
                customPropertiesRepository, disableSignatureVerification);

        // Runs on every construction; shutdown resets the static repository, so each setup starts
        // again from these entries.
        initCustomProperties(this.settings, devicePropertiesProvider);

        final StateSender stateSender;
        Analytics analytics = null;
        final ISignatureVerifier signatureVerifier;
        // Roxy mode never verifies signatures and never creates a state sender or analytics.
        if (options.getRoxyURL() != null) {
            signatureVerifier = new SignatureVerifierFake();
            stateSender = null;
        } else {
            signatureVerifier = disableSignatureVerification ? new SignatureVerifierFake() : new SignatureVerifier();

            // The state sender exists only when sending is allowed and the environment has a
            // send-state API URL; stateSender stays null otherwise, and the background sender
            // checks for that.
            if (!this.settings.shouldNotSendState() && (this.settings.getRolloutEnvironment().sendStateApiURL() != null)) {
                stateSender = new StateSender(senderNetworkClient, urlBuilder, devicePropertiesProvider,
                        variantsPubsub, customPropertiesRepository, errorReporter, scheduler, this.settings);
            } else {
                stateSender = null;
            }

            // Analytics shares the instance scheduler and is added to closeables so shutdown
            // closes it.
            if (!this.settings.shouldNotSendAnalytics() && (this.settings.getRolloutEnvironment().getAnalyticsURL() != null)) {
                final Logger logger = Logging.getLogger();
                final AnalyticsFactory analyticsFactory = new AnalyticsFactory(logger, this.settings, devicePropertiesProvider);
                analytics = analyticsFactory.createAnalytics(scheduler);
                closeables.add(analytics);
            }

        }
        final ConfigurationFactory configurationFactory = new ConfigurationFactory(signatureVerifier, this.settings);
        ConfigurationFetcher configurationFetcher = new ConfigurationFetcher(configurationFactory,
                cachedConfigLoader, fetcherNetworkClient, errorReporter);

        options.getConfigurationFetchedHandler();

        options.getImpressionHandler();
        DynamicPropertyRule dynamicPropertyRule = options.getDynamicPropertyRule();

        // analytics and stateSender may be null here, depending on the branches above.
        this.client = new Client(devicePropertiesProvider, buid, this.settings, configurationFetcher,
                featureFlagsRepository, customPropertiesRepository,
                options.getConfigurationFetchedHandler(), targetGroupLinkArchiver, variantsPubsub,
                options.getImpressionHandler(), analytics, stateSender, urlBuilder, dynamicPropertyRule);
        // The client is closed during shutdown after any analytics resource.
        closeables.add(client);
    }

    /**
     * Package-private so other classes in this package can coordinate with the same lock.
     */
    static Object getLock() {
        return lock;
    }

    /**
     * Registers four built-in properties, then the device's own custom properties. The device
     * entries go through the if-not-exists call, and a null list adds nothing.
     */
    private static void initCustomProperties(Settings settings, DeviceProperties devicePropertiesProvider) {
        customPropertiesRepository.addCustomProperty(new CustomProperty<>("rox.internal.realPlatform", CustomProperty.Type.STRING, devicePropertiesProvider.getOriginalPlatform()));
        customPropertiesRepository.addCustomProperty(new CustomProperty<>("rox.internal.customPlatform", CustomProperty.Type.STRING, devicePropertiesProvider.getAllProperties().get(DeviceProperties.PropertyType.PLATFORM.toString())));
        customPropertiesRepository.addCustomProperty(new CustomProperty<>("rox.internal.appKey", CustomProperty.Type.STRING, settings.getRoxKey()));
        // The generator runs each time the value is read, so rox.now always yields the current
        // time rather than the setup time.
        customPropertiesRepository.addCustomProperty(new CustomProperty<>("rox.now", CustomProperty.Type.DATETIME, new CustomPropertyGenerator<Date>() {
            @Override
            public Date generateProperty() {
                return new Date();
            }
        }));
        List<CustomProperty<?>> customProperties = devicePropertiesProvider.getCustomProperties();
        if (customProperties != null) {
            for (CustomProperty customProperty : customProperties) {
                customPropertiesRepository.addCustomPropertyIfNotExists(customProperty);
            }
        }
    }

    /**
     * Called only from setup's Corrupted case while the lock is held. The state becomes
     * ShuttingDown first, so lock-guarded background tasks that run afterwards skip their work.
     * The instance reference is cleared before its resources are released.
     */
    private static void shutdown() {
        setState(CoreState.ShuttingDown);

        final Core instance = Core.instance;
        Core.instance = null;
        register.clearAllContainers();
        customPropertiesRepository.reset();

        // clear scheduled tasks
        if (instance != null) {
            // shutdownNow also cancels the periodic fetch and any pending background setup task on
            // this scheduler.
            instance.scheduler.shutdownNow();

            for (final Closeable closeable : instance.closeables) {
                try {
                    // An IOException is logged and the loop goes on to the next resource; any
                    // other exception propagates to setup, which marks the state Corrupted.
                    closeable.close();
                } catch (IOException e) {
                    Logging.getLogger().warn("Could not release resource " + closeable);
                }
            }
        }

        setState(CoreState.Initial);
    }

    /**
     * Logs and writes only on a real change; it returns the argument so callers such as doSetup
     * can return it directly.
     */
    private static CoreState setState(CoreState state) {
        if (Core.state != state) {
            Logging.getLogger().debug(MessageFormat.format("State transitioned to {0}", state.name()));
            Core.state = state;
        }
        return state;
    }

    /**
     * Blocks until the client's setup future completes. Every exception is logged and swallowed,
     * including the NullPointerException raised when there is no instance, so callers never see a
     * failure.
     */
    public static void fetch() {
        try {
            Core.getInstance().getClient().setup().get();
        } catch (Exception ex) {
            Logging.getLogger().error("Error on fetch. ", ex);
        }
    }


    /**
     * provide Context instance
     *
     * @return current context instance
     */
    public static Context getContext() {
        return Core.context;
    }

    public static FeatureFlagsRepository getFeatureFlagsRepository() {
        return featureFlagsRepository;
    }

    /**
     * returns core instance if defined
     *
     * @return core instance
     */
    public static Core getInstance() {
        // Null before the first setup and after shutdown.
        return instance;
    }

    public static Pubsub<RoxStringBase> getVariantsPubsub() {
        return variantsPubsub;
    }

    /**
     * Delegates to the shared register, which places containers into the static flag repository.
     */
    public static void register(String containerName, ContainerHandler containerHandler) {
        register.handleContainer(containerName, containerHandler);
    }

    /**
     * Computed properties call the generator on each read; the constant setters below wrap a
     * captured value in such a generator.
     */
    public static void setCustomComputedIntegerProperty(String name, CustomPropertyGenerator<Integer> value) {
        customPropertiesRepository.addCustomProperty(new CustomProperty<>(name, CustomProperty.Type.INT, value));
    }

    public static void setCustomComputedSemverProperty(String name, CustomPropertyGenerator<String> value) {
        customPropertiesRepository.addCustomProperty(new CustomProperty<>(name, CustomProperty.Type.SEMVER, value));
    }

    public static void setCustomComputedStringProperty(String name, CustomPropertyGenerator<String> value) {
        customPropertiesRepository.addCustomProperty(new CustomProperty<>(name, CustomProperty.Type.STRING, value));
    }

    /**
     * The captured value is fixed at call time; e.g. setCustomIntegerProperty("age", 5) always
     * yields 5.
     */
    public static void setCustomIntegerProperty(String name, final int value) {
        setCustomComputedIntegerProperty(name, new CustomPropertyGenerator<Integer>() {
            @Override
            public Integer generateProperty() {
                return value;
            }
        });
    }

    public static void setCustomSemverProperty(String name, final String value) {
        setCustomComputedSemverProperty(name, new CustomPropertyGenerator<String>() {
            @Override
            public String generateProperty() {
                return value;
            }
        });
    }

    public static void setCustomStringProperty(String name, final String value) {
        setCustomComputedStringProperty(name, new CustomPropertyGenerator<String>() {
            @Override
            public String generateProperty() {
                return value;
            }
        });
    }

    /**
     * <p>Setup Core manager with Core instance and actual implementation of all interfaces of the Client</p>
     *
     * @param settings                 settings for different platforms and environments
     * @param options                  SDK options
     * @param devicePropertiesProvider properties of the running device
     * @param storage                  storage holding the cached configuration
     * @param targetGroupLinkArchiver  archiver passed to the client
     * @param embeddedConfiguration    configuration embedded in the application
     * @param setupListener            notified when setup completed, may be null
     * @return The Future that will be completed after all core and network steps were done
     */
    public static synchronized Future<CoreState> setup(final Settings settings, final OptionsBase options,
                                                    final DeviceProperties devicePropertiesProvider, final Storage storage,
                                                    final TargetGroupLinkArchiver targetGroupLinkArchiver,
                                                    final EmbeddedCacheConfiguration embeddedConfiguration,
                                                    final SetupListener setupListener) {
        // The method is already synchronized on Core.class; taking the shared lock as well
        // excludes the background tasks, which synchronize only on the lock.
        synchronized (Core.getLock()) {
            // Corrupted deliberately falls into the Initial case after a successful shutdown.
            // SettingUp and Set skip setup and return an already completed future holding the
            // current state.
            switch (state) {
                case Corrupted:
                    try {
                        shutdown();
                    } catch (Throwable ex) {
                        Logging.getLogger().error("Failed to reset Core instance", ex);
                        setState(CoreState.Corrupted);
                        throw new SetupException("Failed to setup Featurely SDK", ex);
                    }
                    // falling through shutdown and re-setup
                case Initial:
                    break;
                default:
                    Logging.getLogger().debug("Featurely was already initialized, skipping Setup");
                    return new CompletedFutureImpl<>(state);
            }
            // Set before construction, so a concurrent caller waiting on the lock then takes the
            // skip branch.
            setState(CoreState.SettingUp);

            // On failure the state stays Corrupted, which lets the next setup call shut down and
            // try again.
            try {
                instance = new Core(settings, options, devicePropertiesProvider, storage, targetGroupLinkArchiver,
                        embeddedConfiguration);
            } catch (Throwable ex) {
                Logging.getLogger().error("Failed to create new Core instance", ex);
                setState(CoreState.Corrupted);
                throw new SetupException("Failed to setup Featurely SDK", ex);
            }


            // load cached or embedded configuration before the first fetch
            instance.client.fetchCacheOrEmbeddedConfigAtSetup();

            // finish setup in the background: fetch, notify, send state and schedule periodic fetch
            return instance.scheduler.submit(new Callable<CoreState>() {

                // Runs on a scheduler thread; a SetupException thrown here reaches the caller as
                // an ExecutionException from the returned future's get.
                @Override
                public CoreState call() throws Exception {
                    return doSetup();
                }

                // Order matters: wait for the client's first setup, notify the listener, start
                // state sending, schedule the periodic fetch, and only then mark the state Set.
                // Any failure marks it Corrupted instead.
                private CoreState doSetup() {
                    try {
                        instance.client.setup().get();
                        if (setupListener != null) {
                            setupListener.onCoreSetupComplete();
                        }

                        Logging.getLogger().debug("Featurely setup using lib:" + instance.deviceProperties.getLibVersion() + " api:" + instance.deviceProperties.getApiVersion());
                        if (!instance.settings.shouldNotSendState()) {
                            // A separate named thread, not the scheduler, sends the state; it
                            // takes the lock and skips only ShuttingDown and Corrupted, so it may
                            // send while the state is still SettingUp.
                            final Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    synchronized (Core.getLock()) {
                                        // do not send state if already shutting down or corrupted
                                        if (state != CoreState.ShuttingDown && state != CoreState.Corrupted) {
                                            StateSender stateSender = instance.client.stateSender;

                                            if (stateSender != null) {
                                                stateSender.send();
                                            }
                                        }
                                    }
                                }
                            }, "RO-state-sender");

                            thread.start();
                        }

                        if (!instance.settings.shouldNotPerformPeriodicFetch()) {
                            // The interval comes from the options, 60 by default; with 60 the
                            // first periodic fetch runs 60 seconds after scheduling and then every
                            // 60 seconds.
                            long fetchIntervalInSeconds = instance.options !=null ? instance.options.getFetchIntervalInSeconds() : 60;
                            // Runs on the instance scheduler, so shutdownNow in shutdown stops it;
                            // each run takes the lock and calls Core.fetch, which logs rather than
                            // throws.
                            instance.scheduler.scheduleAtFixedRate(new Runnable() {
                                public void run() {
                                    synchronized (Core.getLock()) {
                                        // do not execute scheduled fetch if we are shutting down or in bad state
                                        if (state != CoreState.ShuttingDown && state != CoreState.Corrupted) {
                                            Core.fetch();
                                        }
                                    }
                                }
                            }, fetchIntervalInSeconds, fetchIntervalInSeconds, TimeUnit.SECONDS);
                        }

                        return setState(CoreState.Set);
                    } catch (Throwable ex) {
                        Logging.getLogger().error("Failed to initialize Featurely SDK", ex);
                        setState(CoreState.Corrupted);
                        throw new SetupException("Failed to initialize Featurely SDK", ex);
                    }
                }
            });
        }
    }

    public Client getClient() {
        return client;
    }

    /**
     * <h1>Thread Factory</h1>
     */
    static final class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared across factories, so each new Core's pool gets the next id.
         */
        private static final AtomicInteger poolCounter = new AtomicInteger(0);

        private final int poolId;
        private final ClassLoader contextClassLoader;
        private final AtomicInteger threadCounter;

        public NamedThreadFactory() {
            threadCounter = new AtomicInteger(0);
            contextClassLoader = Thread.currentThread().getContextClassLoader();
            poolId = poolCounter.incrementAndGet();
        }

        public final Thread newThread(Runnable r) {
            // The first Core's threads are named RO-1-scheduler-1 and RO-1-scheduler-2. Daemon
            // threads never keep the JVM alive, and each gets the class loader that was current
            // when the factory was built.
            final Thread t = new Thread(r, "RO-" + poolId + "-scheduler-" + threadCounter.incrementAndGet());
            t.setDaemon(true);
            t.setContextClassLoader(contextClassLoader);
            return t;
        }
    }
}
