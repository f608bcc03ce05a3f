/*
 * Joins a size-limited in-memory queue, an HTTP client and a fixed-rate timer into one Analytics
 * object. report turns an ImpressionEvent into JSON bytes and queues it; other event types are
 * ignored. Each tick takes up to MAX_EVENTS_PER_REPORT events from the queue, rebuilds them, wraps
 * them in a report and posts it. Failures are only logged. close cancels the timer and runs a last
 * flush on the caller's thread.
 */
package io.rollout.analytics;

import io.rollout.analytics.queue.Queue;
import io.rollout.analytics.queue.QueueWithLimit;
import io.rollout.analytics.queue.SynchronizedQueue;
import io.rollout.analytics.serialization.Serializer;
import io.rollout.client.Settings;
import io.rollout.logging.Logger;
import io.rollout.networking.HttpClientFactory;
import io.rollout.reporting.DeviceProperties;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the analytics sender: impression events are queued in memory as JSON (the oldest dropped
 * past {@link #QUEUE_LIMIT}) and posted as one report to the environment's analytics URL every
 * {@link #FLUSH_INTERVAL_SECONDS} seconds. A report is
 * {"analyticsVersion", "sdkVersion", "platform", "rolloutKey", "time", "events": [{"time", "flag",
 * "value", "distinctId", "type"}]}.
 */
public class AnalyticsFactory {
    /**
     * At 1000 events a tick and one tick a minute, a full queue of 10000 takes ten ticks to drain.
     */
    static final int QUEUE_LIMIT = 10000;
    static final int MAX_EVENTS_PER_REPORT = 1000;
    static final long FLUSH_INTERVAL_SECONDS = 60;
    static final String ANALYTICS_VERSION = "1.0.0";
    /**
     * The same charset encodes in report and decodes in the serializer, so queued bytes
     * round-trip.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Logger logger;
    private final Settings settings;
    private final DeviceProperties deviceProperties;

    public AnalyticsFactory(Logger logger, Settings settings, DeviceProperties deviceProperties) {
        this.logger = logger;
        this.settings = settings;
        this.deviceProperties = deviceProperties;
    }

    private static JSONObject toJson(ImpressionEvent event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", event.getTime());
        json.put("flag", event.getFlag());
        json.put("value", event.getValue());
        json.put("distinctId", event.getDistinctId());
        json.put("type", event.getType());
        return json;
    }

    private static final Serializer<AnalyticsEvent> EVENT_SERIALIZER = new Serializer<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent fromJson(byte[] jsonBytes) throws JSONException {
            // Rebuilds an ImpressionEvent from queued bytes. time is required: getLong throws
            // JSONException when it is missing. The string fields fall back to null. type is not
            // read, because ImpressionEvent fixes it.
            JSONObject json = new JSONObject(new String(jsonBytes, UTF_8));
            return new ImpressionEvent.Builder()
                    .withTime(json.getLong("time"))
                    .withFlag(json.optString("flag", null))
                    .withValue(json.optString("value", null))
                    .withDistinctId(json.optString("distinctId", null))
                    .build();
        }
    };

    public Analytics createAnalytics(ScheduledExecutorService scheduler) {
        // report runs on the caller's thread and flush runs on the scheduler, and both use this
        // one queue.
        final SynchronizedQueue<AnalyticsEvent> queue = new SynchronizedQueue<>(
                new QueueWithLimit(new Queue.Builder().memoryQueue(), QUEUE_LIMIT), logger);
        final OkHttpClient client = new HttpClientFactory(settings).analyticsClient();

        final Runnable flush = new Runnable() {
            @Override
            public void run() {
                try {
                    // Events leave the queue before the post, and nothing puts them back if
                    // sending fails.
                    List<AnalyticsEvent> events = queue.remove(EVENT_SERIALIZER, MAX_EVENTS_PER_REPORT);
                    URL analyticsUrl = settings.getRolloutEnvironment().getAnalyticsURL();
                    // With no analytics URL set, the removed events are dropped and no request is
                    // made.
                    if (events.isEmpty() || analyticsUrl == null) {
                        return;
                    }
                    JSONArray eventsJson = new JSONArray();
                    for (AnalyticsEvent event : events) {
                        // The cast holds because report queues only ImpressionEvent and the
                        // serializer builds only that type.
                        eventsJson.put(toJson((ImpressionEvent) event));
                    }
                    JSONObject report = new JSONObject();
                    report.put("analyticsVersion", ANALYTICS_VERSION);
                    report.put("sdkVersion", deviceProperties.getLibVersion());
                    report.put("platform", deviceProperties.getOriginalPlatform());
                    report.put("rolloutKey", deviceProperties.getRolloutKey());
                    report.put("time", System.currentTimeMillis());
                    report.put("events", eventsJson);

                    Request request = new Request.Builder()
                            .url(analyticsUrl.toString() + "/impression/" + deviceProperties.getRolloutKey())
                            .post(RequestBody.create(JSON, report.toString()))
                            .build();
                    // try-with-resources closes the response, releasing the connection whether or
                    // not the status was a success.
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            logger.debug("Analytics report failed with status " + response.code());
                        }
                    }
                } catch (Exception e) {
                    logger.debug("Failed to send analytics", e);
                }
            }
        };
        // The first flush comes one interval after creation, then one every interval: every 60
        // seconds with these constants.
        final ScheduledFuture<?> schedule = scheduler.scheduleAtFixedRate(flush, FLUSH_INTERVAL_SECONDS,
                FLUSH_INTERVAL_SECONDS, TimeUnit.SECONDS);

        return new Analytics() {
            @Override
            public void report(AnalyticsEvent event) {
                // Events of any other type are dropped without a log.
                if (!(event instanceof ImpressionEvent)) {
                    return;
                }
                try {
                    queue.add(toJson((ImpressionEvent) event).toString().getBytes(UTF_8));
                } catch (JSONException | IOException e) {
                    logger.debug("Failed to queue analytics event", e);
                }
            }

            @Override
            public void close() throws IOException {
                // cancel(false) lets a flush already running finish. The direct run then sends at
                // most MAX_EVENTS_PER_REPORT of what is left, on the calling thread.
                schedule.cancel(false);
                flush.run();
            }
        };
    }
}
