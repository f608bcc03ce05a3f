/*
 * Converts impression events to and from JSON. toBytes and toJson build a JSONObject with time,
 * flag, value, distinctId and type. The fromJson overloads go from bytes to a UTF-8 string, then
 * to a JSONObject, then to an ImpressionEvent. The report serializer calls the protected
 * JSONObject forms for each event in a report.
 */
package io.rollout.analytics.serialization;

import io.rollout.analytics.AnalyticsEvent;
import io.rollout.analytics.ImpressionEvent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventJsonSerializer implements Serializer<AnalyticsEvent> {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Reads only time, distinctId, flag and value, so the written type key is ignored and the
     * result is always an ImpressionEvent.
     */
    protected AnalyticsEvent fromJson(JSONObject jsonObject) {
        ImpressionEvent.Builder builder = new ImpressionEvent.Builder();
        builder.withTime(jsonObject.getLong("time"));
        builder.withDistinctId(jsonObject.getString("distinctId"));
        builder.withFlag(jsonObject.getString("flag"));
        builder.withValue(jsonObject.getString("value"));
        return builder.build();
    }

    public AnalyticsEvent fromJson(String string) {
        return fromJson(new JSONObject(string));
    }

    @Override
    public AnalyticsEvent fromJson(byte[] jsonBytes) throws JSONException {
        return fromJson(new String(jsonBytes, UTF_8));
    }

    public byte[] toBytes(AnalyticsEvent event) throws JSONException {
        return toJson(event).getBytes(UTF_8);
    }

    public String toJson(AnalyticsEvent event) {
        return toJsonObject(event).toString();
    }

    protected JSONObject toJsonObject(AnalyticsEvent event) {
        final JSONObject jsonObject = new JSONObject();

        // Because of this cast, any event that is not an ImpressionEvent fails with
        // ClassCastException.
        ImpressionEvent eventImpression = (ImpressionEvent) event;
        jsonObject.put("time", eventImpression.getTime());
        jsonObject.put("flag", eventImpression.getFlag());
        jsonObject.put("value", eventImpression.getValue());
        jsonObject.put("distinctId", eventImpression.getDistinctId());
        jsonObject.put("type", eventImpression.getType());
        return jsonObject;
    }
}
