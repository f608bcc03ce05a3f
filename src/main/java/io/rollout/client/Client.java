/*
 * Drives configuration fetching for the SDK and applies each fetched configuration to target
 * groups, experiments and push updates. setup runs fetchConfiguration on a new thread.
 * fetchConfiguration applies an optional throttle from internal flags and picks a CDN or API URL,
 * then fetchFromUrl hands it to the ConfigurationFetcher with a handler that falls back from the
 * CDN to the API when the file is missing. A successful fetch, from the network or from
 * fetchCacheOrEmbeddedConfigAtSetup, stores the configuration, updates the repositories and calls
 * onConfigurationFetched, which opens or stops the push listener. Push "changed" events come back
 * through PushUpdateListener as fetchConfiguration(true), and close stops that listener.
 */
package io.rollout.client;

import io.rollout.analytics.Analytics;
import io.rollout.configuration.BUID;
import io.rollout.configuration.Configuration;
import io.rollout.configuration.ConfigurationFetcher;
import io.rollout.configuration.StateSender;
import io.rollout.events.Pubsub;
import io.rollout.exceptions.UserSpaceUnhandledErrorInvoker;
import io.rollout.exceptions.UserSpaceUnhandledErrorInvokerImpl;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.experiments.TargetGroupsRepository;
import io.rollout.experiments.roxx.ExperimentsExtensions;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.flags.InternalFlags;
import io.rollout.flags.RoxStringBase;
import io.rollout.logging.Logging;
import io.rollout.networking.HttpClientFactory;
import io.rollout.networking.NotificationListener;
import io.rollout.networking.URLBuilder;
import io.rollout.networking.URLInfo;
import okhttp3.Response;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.DynamicPropertyRule;
import io.rollout.properties.roxx.PropertiesExtensions;
import io.rollout.reporting.DeviceProperties;
import io.rollout.roxx.Parser;
import io.rollout.roxx.ParserImpl;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Fetches configurations and keeps target groups, experiments and push updates in sync with them.
 */
public class Client implements Closeable {
	/**
	 * Shared between the fetch callbacks and close; it is read and written only while holding
	 * lock.
	 */
	private NotificationListener pushListener;
	private Configuration configuration = null;
	
	private final UserSpaceUnhandledErrorInvoker errorInvoker = new UserSpaceUnhandledErrorInvokerImpl();
	/**
	 * Guards pushListener so that opening it in onConfigurationFetched and closing it in
	 * stopPushUpdates or close do not interleave.
	 */
	private final Object lock = new Object();
	private BUID buid;
	DeviceProperties deviceProperties;
	Settings settings;
	private ConfigurationFetcher configurationFetcher;
	StateSender stateSender;
	private CustomPropertiesRepository customPropertiesRepository;
	private URLBuilder urlBuilder;
	private TargetGroupsRepository targetGroupsRepository;
	protected FeatureFlagsRepository featureFlagsRepository;
	private Parser parser;
	private final TargetGroupLinkArchiver targetGroupLinkArchiver;
	private Analytics analytics;
	private InternalFlags internalFlags;
	protected FeatureFlagsSetter featureFlagsSetter;
	private PropertiesExtensions propertiesExtensions;
	private ExperimentsExtensions experimentsExtensions;
	/**
	 * Time in milliseconds of the last fetch that passed the throttle; it starts at 0, so a first
	 * fetch is not held back by it.
	 */
	private long lastFetchTime;

    final void fetchConfiguration(boolean fromPush) {
        // A throttle of zero or less turns throttling off. Push-triggered fetches are throttled
        // only when THROTTLE_IN_PUSH is enabled; all other fetches are checked.
        long throttleInSeconds = internalFlags.getNumber(InternalFlags.InternalFlagNames.THROTTLE_IN_SECONDS);
        if (throttleInSeconds > 0) {
            if (!fromPush || internalFlags.isEnabled(InternalFlags.InternalFlagNames.THROTTLE_IN_PUSH)) {
                final long now = System.currentTimeMillis();
                // For example, with a 10 second throttle and a last fetch at 1,000,000 ms, a fetch
                // at 1,005,000 ms is skipped because it falls before 1,010,000 ms. A skipped fetch
                // leaves lastFetchTime unchanged, so the window runs from the last fetch that went
                // ahead.
                if (now < lastFetchTime + throttleInSeconds * 1000) {
                    Logging.getLogger().debug("Skipping fetch - kill switch");
                    return;
                }
                lastFetchTime = now;
            }
        }
        Map<String, Object> params = urlBuilder.prepareConfigurationParameters();
        java.net.URL cdnURL = settings.getRolloutEnvironment().getConfigCDNURL();
        // Without a configured CDN URL the API is queried directly; otherwise the cache URL is
        // tried first and fetchFromUrl falls back to the API.
        URLInfo urlInfo = cdnURL == null ? urlBuilder.buildForAPI(params) : urlBuilder.buildForCaching(params);
        fetchFromUrl(urlInfo, params);
    }

    final void fetchFromUrl(final URLInfo url, final Map<String, Object> parameters) {
        // The same parameters are reused for any fallback request, so the API request describes
        // the same client state as the cache request.
        configurationFetcher.fetch(
			url,
    		new ConfigurationFetcher.Handler() {
    			@Override
	            public void onError(Throwable error, final FetcherError fetcherError) {
	                Logging.getLogger().error("Failed to get configuration from: " + url.getUrl().toString(), error);
					handleFetchError(fetcherError);
	            }
	
    			@Override
	            public void onFailure(final Response response, final FetcherError fetcherError) {
	                // A CDN 403 or 404 means the configuration is absent from the cache, so the
	                // request is repeated against the API URL; other failures go to
	                // handleFetchError.
	                if (url.isFromCache() && (response.code() == 403 || response.code() == 404)) { // CDN response codes
	                	Logging.getLogger().debug("Configuration does not exist in S3. response: " + response.toString());
	                	final URLInfo urlInfo = urlBuilder.buildForAPI(parameters);
	                	fetchFromUrl(urlInfo, parameters);
	                } else {
	                	Logging.getLogger().debug("Failed to get configuration from Server. response: " + response.toString());					
	    	            handleFetchError(fetcherError);
	                }
	            }

    			@Override
	            public void onFetched(final Configuration configuration, final boolean isChanged, final FetcherStatus fetcherStatus) {
	                // The configuration is stored first, then its target groups and its
	                // experiments are applied in that order, and then push handling is updated.
	                Client.this.configuration = configuration;
	                Client.this.targetGroupsRepository.setTargetGroups(Client.this.configuration.getTargetGroups());
	                Client.this.featureFlagsSetter.setForExperiments(Client.this.configuration.getExperiments());
	                onConfigurationFetched(configuration, isChanged, fetcherStatus);
	            }

    			@Override
	            public void onSuccessWithFailureResult(Response response) {
	                // When the cache URL answered with a failure result the API is tried next; a
	                // failure result from the API itself is reported as a network error.
	                if (url.isFromCache()) { // CDN response codes
	                    Logging.getLogger().debug("Configuration does not exist in S3. response: " + response.toString());
	                    final URLInfo urlInfo = urlBuilder.buildForAPI(parameters);
	            		fetchFromUrl(urlInfo, parameters);
	                } else {
	                	Logging.getLogger().debug("Failed to get configuration from Server. response: " + response.toString());
	                	handleFetchError(FetcherError.NetworkError);
	                }
	            }
	        }
		);
    }

    /**
     * Does nothing when no listener is open; setting the field to null lets onConfigurationFetched
     * open a fresh listener later.
     */
    private void stopPushUpdates() {
        synchronized (lock) {
            if (pushListener != null) {
                Logging.getLogger().debug("Push Updates are set off");
                pushListener.close();
                pushListener = null;
            }
        }
    }
    
    final void onConfigurationFetched(final Configuration configuration, final boolean isChanged, final FetcherStatus fetcherStatus) {
        try {
            // Push handling is skipped entirely when the environment has no push URL, which leaves
            // any existing listener as it is.
            if (settings.getRolloutEnvironment().getPushURL() != null) {
                if (internalFlags.isEnabled(InternalFlags.InternalFlagNames.PUSH_UPDATES)) {
                    synchronized (lock) {
                        // A listener whose connection has closed is replaced, so a dropped push
                        // connection is reopened on the next successful fetch.
                        if (pushListener == null || pushListener.isConnectionClosed()) {
                            pushListener = null;
                            Logging.getLogger().debug("Push Updates are set on");
                            HttpClientFactory httpClientFactory = new HttpClientFactory(settings);
                            pushListener = new NotificationListener(httpClientFactory.pushClient(), settings.getRolloutEnvironment(), settings);

                            // Each "changed" event triggers a push fetch through
                            // PushUpdateListener.
                            pushListener.on("changed", new PushUpdateListener(Client.this));
                        }
                    }
                } else {
                	stopPushUpdates();
                }
            }
        } catch (Exception e) {
            // Errors while opening the listener are logged, not rethrown, so the fetch callback
            // that called this method still completes.
            Logging.getLogger().warn("Error initializing push notificationListener", e);
        }
    }

    public Client(DeviceProperties deviceProperties,
                  BUID buid,
                  Settings settings,
                  ConfigurationFetcher configurationFetcher,
                  FeatureFlagsRepository featureFlagsRepository,
                  CustomPropertiesRepository customPropertiesRepository,
                  ConfigurationFetchedHandler configurationFetchedHandler,
                  TargetGroupLinkArchiver targetGroupLinkArchiver,
                  Pubsub<RoxStringBase> flagsPubsub,
                  ImpressionHandler impressionHandler,
                  Analytics analytics,
                  StateSender stateSender,
                  URLBuilder urlBuilder,
                  DynamicPropertyRule defaultDynamicPropertyRule) {

        this.buid = buid;

        this.deviceProperties = deviceProperties;

        this.settings = settings;
        this.configurationFetcher = configurationFetcher;
        this.stateSender = stateSender;
        this.customPropertiesRepository = customPropertiesRepository;
        this.urlBuilder = urlBuilder;

        this.targetGroupsRepository = new TargetGroupsRepository();
        this.featureFlagsRepository = featureFlagsRepository;

        this.parser = new ParserImpl(errorInvoker);
        this.targetGroupLinkArchiver = targetGroupLinkArchiver;
        this.analytics = analytics;

        this.internalFlags = new InternalFlags(settings);
        this.featureFlagsSetter = new FeatureFlagsSetter(this.featureFlagsRepository, parser, flagsPubsub, new ImpressionNotifierImpl(impressionHandler, deviceProperties, analytics, internalFlags, customPropertiesRepository, errorInvoker));
        // The setter is handed to internalFlags only after construction, because the setter's
        // impression notifier needed internalFlags first.
        this.internalFlags.setFeatureFlagsSetter(featureFlagsSetter);
        // Both extension objects are given the single parser built above, along with the
        // repositories they read.
        propertiesExtensions = new PropertiesExtensions(parser, customPropertiesRepository, defaultDynamicPropertyRule);
        propertiesExtensions.extend();
        experimentsExtensions = new ExperimentsExtensions(parser, targetGroupsRepository, targetGroupLinkArchiver, featureFlagsRepository, featureFlagsSetter);
        experimentsExtensions.extend();

        // Starts with an empty experiment list until a configuration arrives.
        this.featureFlagsSetter.setForExperiments(new ArrayList<>());

        lastFetchTime = 0;
    }

    final void handleFetchError(FetcherError fetcherError){
    }

    /**
	 * Closes the connection to the push server.
	 */
	@Override
	public void close() throws IOException {
		stopPushUpdates();
	}

    /**
     * Loads a locally stored configuration through fetchCacheConfiguration and applies it the same
     * way as a network fetch; failure responses are ignored, and only errors are logged.
     */
    public void fetchCacheOrEmbeddedConfigAtSetup(){
        ConfigurationFetcher.Handler fetcherHandler = new ConfigurationFetcher.Handler() {
            @Override
            public void onFetched(final Configuration configuration, final boolean isNew, final FetcherStatus fetcherStatus) {
                Client.this.configuration = configuration;
                Client.this.targetGroupsRepository.setTargetGroups(Client.this.configuration.getTargetGroups());
                Client.this.featureFlagsSetter.setForExperiments(Client.this.configuration.getExperiments());
                onConfigurationFetched(configuration, isNew, fetcherStatus);
            }

            @Override
            public void onSuccessWithFailureResult(final Response httpResponse) {
            }

            @Override
            public void onError(final Throwable e, final FetcherError fetcherError) {
                Logging.getLogger().error("Failed to get configuration from Local storage", e);
                handleFetchError(fetcherError);
            }

            @Override
            public void onFailure(final Response httpResponse, final FetcherError fetcherError) {
            }
        };
        configurationFetcher.fetchCacheConfiguration(fetcherHandler);
    }

	/**
	 * Fetches the configuration on a background thread.
	 * @return A Future to the fetch operation. You may use this to wait for the fetch operation to be completed.
	 */
	public Future<Void> setup() {
        
        // Exceptions from the fetch are logged and swallowed, so the returned Future completes
        // with null rather than throwing from get().
        Callable<Void> fetchProcess = new Callable<Void>() {
        	@Override
        	public Void call() {
        		try {
        			fetchConfiguration(false);
        		} catch (Exception ex) {
        			Logging.getLogger().error("Error on sdk setup. ", ex);
        		}
				return null;
        	}
        };
        FutureTask<Void> futureTask = new FutureTask<Void>(fetchProcess);
        // Each call starts a new thread named "RO-Client-Setup"; the FutureTask serves as both the
        // thread's Runnable and the returned Future.
        Thread thread = new Thread(futureTask, "RO-Client-Setup");
         
        thread.start();
        return futureTask;
	}
}
