/*
 * Converts an analytics report to and from JSON text. toJson writes the report's base fields, its
 * time and an events array, and fromJson reads the same keys back. fromJson rebuilds the base
 * through its builder and each event through the event serializer given to the constructor. Byte
 * input is decoded as UTF-8 before parsing. Both directions use the event serializer's JSONObject
 * methods, so the events array holds nested objects rather than strings.
 */
package io.rollout.analytics.serialization;

import io.rollout.analytics.AnalyticsEvent;
import io.rollout.analytics.AnalyticsReport;
import io.rollout.analytics.AnalyticsReportBase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReportJsonSerializer implements Serializer<AnalyticsReport> {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Supplied by the constructor and used for every event, whether reading or writing.
     */
    private AnalyticsEventJsonSerializer eventSerializer;

    private List<AnalyticsEvent> eventsFromJson(JSONArray array) {
        List<AnalyticsEvent> events = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            events.add(eventSerializer.fromJson(array.getJSONObject(i)));
        }
        return events;
    }

    public AnalyticsReport fromJson(String string) throws JSONException {

        final AnalyticsReportBase.Builder builderBase = new AnalyticsReportBase.Builder();

        final JSONObject jsonObject = new JSONObject(string);
        final long time = jsonObject.getLong("time");

        // The key analyticsVersion feeds the builder's withVersion, matching getAnalyticsVersion
        // on the write side.
        builderBase.withVersion(jsonObject.getString("analyticsVersion"));

        builderBase.withSdkVersion(jsonObject.getString("sdkVersion"));
        builderBase.withRolloutKey(jsonObject.getString("rolloutKey"));
        builderBase.withPlatform(jsonObject.getString("platform"));

        final AnalyticsReportBase base = builderBase.build();

        // Each element of the array must be an object, and the resulting list keeps the array's
        // order.
        final List<AnalyticsEvent> events = eventsFromJson(jsonObject.getJSONArray("events"));
        return new AnalyticsReport(base, events, time);
    }

    private JSONArray eventsToJson(List<AnalyticsEvent> events) {
        // Collects JSONObjects so the array nests them rather than their string form, in list
        // order.
        List jsonEvents = new ArrayList(events.size());

        for (int i = 0; i < events.size(); i++) {
            jsonEvents.add(eventSerializer.toJsonObject(events.get(i)));
        }

        return new JSONArray(jsonEvents);
    }

    @Override
    public AnalyticsReport fromJson(byte[] jsonBytes) throws JSONException {
        return fromJson(new String(jsonBytes, UTF_8));
    }

    public AnalyticsReportJsonSerializer(AnalyticsEventJsonSerializer eventSerializer) {
        this.eventSerializer = eventSerializer;
    }

    public String toJson(AnalyticsReport analyticsReport) throws JSONException {
        final JSONObject json = new JSONObject();

        final AnalyticsReportBase base = analyticsReport.getBase();

        json.put("analyticsVersion", base.getAnalyticsVersion());
        json.put("sdkVersion", base.getSdkVersion());

        json.put("platform", base.getPlatform());
        json.put("rolloutKey", base.getRolloutKey());

        json.put("time", analyticsReport.getTime());
        json.put("events", eventsToJson(analyticsReport.getEvents()));

        return json.toString();
    }
}
