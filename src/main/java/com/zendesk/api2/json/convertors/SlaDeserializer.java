/*
 * Builds an Sla from the policy_metrics array, deserializing each metric through the Gson context
 * and keeping only the metrics that are not yet achieved.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.sla.Sla;
import com.zendesk.api2.model.sla.SlaPolicyMetric;
import com.zendesk.api2.model.sla.SlaStage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SlaDeserializer implements JsonDeserializer<Sla> {

    public static final String POLICY_METRIC_MEMBER_NAME = "policy_metrics";

    @Override
    public Sla deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The element must be an object whose policy_metrics member is an array, or this lookup
        // throws.
        JsonArray policyMetrics = jsonElement.getAsJsonObject().get(POLICY_METRIC_MEMBER_NAME).getAsJsonArray();
        List<SlaPolicyMetric> metrics = new ArrayList<>(policyMetrics.size());
        for (JsonElement resultElement : policyMetrics) {
            SlaPolicyMetric policyMetric = context.deserialize(resultElement, SlaPolicyMetric.class);

            // Achieved metrics are left out
            if (policyMetric.getStage() != SlaStage.ACHIEVED) {
                metrics.add(policyMetric);
            }
        }
        return new Sla(metrics);
    }
}
