/*
 * Fetches configuration over HTTP, turns it into a Configuration through the factory and reports
 * the outcome to a caller-supplied Handler; it also serves a one-time load from the cache loader.
 * fetch sends the request, treats a successful body whose JSON result is 404 as a failure result,
 * otherwise builds the configuration, compares the raw response with the cached one to flag a
 * change, and stores the new response. Failures are mapped to FetcherError kinds, and most are
 * also sent to the error reporter. fetchCacheConfiguration delivers the cached configuration at
 * most once per instance, guarded by cacheLoadPending.
 */
package io.rollout.configuration;

import io.rollout.client.FetcherError;
import io.rollout.client.FetcherStatus;
import io.rollout.logging.Logging;
import io.rollout.networking.RequestSender;
import io.rollout.networking.URLInfo;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import io.rollout.reporting.ErrorReporter;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFetcher {
    /**
     * True until the first fetchCacheConfiguration call; it is cleared before loading, so a failed
     * cache load is not retried.
     */
    private boolean cacheLoadPending;
    private ConfigurationFactory factory;
    private CachedConfigurationLoader cacheLoader;
    private RequestSender requestSender;
    private ErrorReporter errorReporter;

    public ConfigurationFetcher(ConfigurationFactory factory,
                                CachedConfigurationLoader cacheLoader, OkHttpClient httpClient,
                                ErrorReporter errorReporter) {
        cacheLoadPending = true;
        this.factory = factory;
        this.cacheLoader = cacheLoader;
        this.errorReporter = errorReporter;
        requestSender = new RequestSender(httpClient);
    }

    /**
     * onError receives exceptions, onFailure a non-2xx HTTP status, onSuccessWithFailureResult a
     * 2xx body reporting result 404, and onFetched an applied configuration.
     */
    public interface Handler {
        void onError(Throwable t, FetcherError fetcherError);
        void onFailure(Response response, FetcherError fetcherError);
        void onFetched(Configuration configuration, boolean hasChanges, FetcherStatus fetcherStatus);
        void onSuccessWithFailureResult(Response response);
    }

    public void fetch(URLInfo urlInfo, final Handler handler) {

        try {

            Logging.getLogger().debug("Getting configuration from: "
                    + urlInfo.getUrl().toString() + " at "
                    + urlInfo.getPath());

            Response networkResponse;
            try {
                networkResponse = requestSender
                        .sendRequest(urlInfo);
            } catch (IOException e) {
                try {
                    handler.onError(e, FetcherError.NetworkError);
                } catch (Exception ex) {
                    errorReporter.report("Unexpected error. Failed to " +
                            "handle configuration error", ex);
                }
                return;
            }

            try {
                if (networkResponse.isSuccessful()) {
                    try {
                        // The body is read fully into memory once, because an OkHttp body can be
                        // consumed only once and the bytes serve both parsing and the cached
                        // Response.
                        byte[] bytes = networkResponse.body().bytes();

                        io.rollout.networking.Response response = new io.rollout.networking.Response(networkResponse
                                .code(), networkResponse.headers()
                                .toMultimap(), bytes);
                        JSONObject responseJson = response.getJSONObject();

                        // Bodies above 51200 bytes (50 KiB) are not logged, which keeps debug
                        // output bounded.
                        if (bytes.length > 51200) {
                            Logging.getLogger().debug(
                                    "Received big configuration, will not log it");
                        } else {
                            Logging.getLogger().debug(
                                    "Received configuration: " + responseJson
                                            .toString());
                        }

                        // A successful HTTP status can still carry a JSON result of 404; that case
                        // goes to onSuccessWithFailureResult and nothing is built or cached.
                        // Non-integer results and other codes fall through to normal processing.
                        if (responseJson.has("result")) {
                            Object result = responseJson.get("result");
                            if (result instanceof Integer) {
                                if ((Integer) result == 404) {
                                    handler.onSuccessWithFailureResult(networkResponse);
                                    return;
                                }
                            }
                        }

                        // Building before touching the cache means a response that fails to parse
                        // or verify never replaces the stored one.
                        Configuration configuration = factory.build(response);

                        io.rollout.networking.Response cachedConfiguration = cacheLoader.load();
                        // Compared against the previously stored response; with nothing cached,
                        // equals(null) is false, so the first fetch reports a change.
                        boolean changeDetected =
                                !response.equals(cachedConfiguration);
                        // The cache is written only after the comparison, otherwise the new
                        // response would always equal itself.
                        cacheLoader.update(response);

                        handler.onFetched(configuration, changeDetected, FetcherStatus.AppliedFromNetwork);
                    } catch (JSONException e) {
                        errorReporter.report("Failed to parse JSON " +
                                "configuration", e);
                        handler.onError(e, FetcherError.CorruptedJson);
                    } catch (ParseException e) {
                        errorReporter.report("Failed to parse " +
                                "configuration signature date", e);
                        handler.onError(e, FetcherError.CorruptedJson);
                    } catch (SecurityException e) {
                        errorReporter.report("Failed to validate signature", e);
                        handler.onError(e, FetcherError.SignatureVerificationError);
                    } catch (Exception e) {
                        errorReporter.report("Uncaught exception", e);
                        handler.onError(e, FetcherError.Unknown);
                    }
                } else {
                    handler.onFailure(networkResponse, FetcherError.NetworkError);
                }
            } finally {
                // Closing in finally releases the response on every path, including the early
                // return for result 404.
                networkResponse.close();
            }
        } catch (Exception e) {
            // Outer guard: exceptions thrown outside the inner handlers, such as by a handler
            // callback in the failure branch, surface as an Unknown error.
            handler.onError(e, FetcherError.Unknown);
        }
    }

    public void fetchCacheConfiguration(Handler handler) {
        try {
            if (cacheLoadPending) {
                cacheLoadPending = false;
                // An empty cache produces no callback at all.
                io.rollout.networking.Response responseCached = cacheLoader.load();
                if (responseCached != null) {
                    Configuration configuration = factory.build(responseCached);
                    // Cached data is never reported as a change; the status tells whether it came
                    // from embedded bytes or from local storage.
                    handler.onFetched(
                            configuration,
                            false,
                            cacheLoader instanceof EmbeddedCacheConfiguration
                            ? FetcherStatus.AppliedFromEmbedded
                            : FetcherStatus.AppliedFromLocalStorage
                    );
                }
            }
        } catch (Exception e) {
            Logging.getLogger().error("Failed to load cached " +
                    "configuration: " + e.getMessage());
            handler.onError(e, FetcherError.Unknown);
        }
    }
}
