/*
 * Reports the SDK's current state to a CDN cache endpoint or directly to the API whenever flags or
 * custom properties are added. Each addition invokes a debouncer running on the supplied scheduled
 * executor, which in turn calls send. send builds the state parameters once and, when the
 * environment has no CDN state URL, posts straight to the API; otherwise it tries the cache first
 * and falls back to the API when the cache signals an unknown key or a 404 result. Errors are
 * reported rather than thrown.
 */
package io.rollout.configuration;

import io.rollout.client.Settings;
import io.rollout.events.Pubsub;
import io.rollout.flags.RoxStringBase;
import io.rollout.logging.Logging;
import io.rollout.networking.RequestSender;
import io.rollout.networking.Response;
import io.rollout.networking.URLBuilder;
import io.rollout.networking.URLInfo;
import okhttp3.OkHttpClient;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.reporting.DeviceProperties;
import io.rollout.reporting.ErrorReporter;
import io.rollout.utils.Debouncer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class StateSender {

    Debouncer sendDebouncer;
    OkHttpClient httpClient;
    DeviceProperties deviceProperties;
    URLBuilder urlBuilder;
    RequestSender requestSender;
    ErrorReporter errorReporter;
    Settings settings;

    /**
     * Formats status code and body text for log messages.
     */
    private static String describeResponse(Response response) {
        return String.format("code:%s body:%s", response.getStatusCode(), response.getString());
    }

    /**
     * Returns true when the caller should fall back to the API: the cache answered 403 or 404, or
     * a 2xx body carried a JSON result of 404. Any other non-2xx status, a body that is not JSON,
     * or a body read failure returns false, so there is no fallback.
     */
    private Boolean sendStateToCache(Map<String, Object> stateJSON) throws Exception {
        boolean isFailedToSendDueToRemovedSdks = false;
        URLInfo urlInfoForCaching = this.urlBuilder.buildStateForCaching(stateJSON);
        okhttp3.Response cacheResponse = this.requestSender.sendRequest(urlInfoForCaching);
        try {
            Response response = Response.createFromNetworkResponse(cacheResponse);
            try {
                if (cacheResponse.isSuccessful()) {
                    JSONObject jsonObject = response.getJSONObject();
                    if (jsonObject.has("result")) {
                        Object result = jsonObject.get("result");
                        if (result instanceof Integer && ((Integer) result).intValue() == 404) {
                            isFailedToSendDueToRemovedSdks = true;
                        }
                    }

                } else {
                    // On the cache path, 403 or 404 means the key was not recognised, so the API
                    // is tried instead.
                    boolean isFailedToSendDueToBadKey = cacheResponse.code() == 404 || cacheResponse.code() == 403;
                    if (isFailedToSendDueToBadKey) {
                        return true;
                    }
                    Logging.getLogger().debug("Send State failed. response: " + describeResponse(response));
                    return false;
                }
            } catch (JSONException e) {
                this.errorReporter.report("Failed to parse send state response to JSON", e);
                return false;
            }
        } catch (IOException e) {
            this.errorReporter.report("Failed to process send state response", e);
            return false;
        } finally {
            // Runs on every exit, including the early returns inside the try.
            if (cacheResponse != null) {
                cacheResponse.close();
            }
        }
        // Success is logged only when no fallback is needed.
        if (!isFailedToSendDueToRemovedSdks) {
            Logging.getLogger().debug("Send State call to Cache succeeded");
        }
        return isFailedToSendDueToRemovedSdks;
    }

    private void sendStateToApi(Map<String, Object> stateJson) throws Exception {
        // Without an API URL configured, state is not sent on this path at all.
        if (this.settings.getRolloutEnvironment().sendStateApiURL() == null) {
            return;
        }
        URLInfo urlInfo = this.urlBuilder.buildStateForApi(stateJson);
        okhttp3.Response response = this.requestSender.sendRequest(urlInfo);
        try {
            if (response.isSuccessful()) {
                Logging.getLogger().debug("Send State call to Api succeeded");
            } else {
                // A failed API call is only logged; if the body cannot be read, just the status
                // code is logged.
                try {
                    Response res = Response.createFromNetworkResponse(response);
                    Logging.getLogger().error(String.format("Send State to api failed with error. response: %s", describeResponse(res)));
                } catch (IOException e) {
                    Logging.getLogger().debug("Could not parse send state to api response body, status code:" + response.code(), e);
                }
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public StateSender(OkHttpClient httpClient, URLBuilder urlBuilder, DeviceProperties deviceProperties, Pubsub<RoxStringBase> pubsub, CustomPropertiesRepository customPropertiesRepository, ErrorReporter errorReporter, ScheduledExecutorService scheduledExecutor, Settings settings) {
        sendDebouncer = new Debouncer(3000, () -> send(), scheduledExecutor);
        this.httpClient = httpClient;
        this.deviceProperties = deviceProperties;
        this.urlBuilder = urlBuilder;
        this.requestSender = new RequestSender(httpClient);
        this.errorReporter = errorReporter;
        this.settings = settings;

        // Each flag-added event and each custom-property addition goes through the debouncer
        // instead of calling send directly.
        pubsub.addListener("io.rollout.flags.flagAddedEvent", (key, value) -> sendDebouncer.Invoke());
        customPropertiesRepository.subscribeToPropertyAdded(() -> sendDebouncer.Invoke());
    }

    public void send() {
        try {
            Map<String, Object> stateJSON = this.urlBuilder.prepareSendStateParameters();

            // A missing CDN URL is taken as the embedded setup, where only the API path is used.
            boolean isEmbedded = this.settings.getRolloutEnvironment().sendStateCDNURL() == null;

            if (isEmbedded) {
                sendStateToApi(stateJSON);
            } else {
                Boolean shouldSendToApi = sendStateToCache(stateJSON);
                if (shouldSendToApi) {
                    Logging.getLogger().debug("Failed to send state to cache. Trying to send state to Api");
                    sendStateToApi(stateJSON);
                }
            }
        } catch (Exception e) {
            // Failures in building parameters, in either request or in the fallback are reported
            // here instead of propagating to the executor.
            this.errorReporter.report("Failed to send state", e);
        }
    }
}
