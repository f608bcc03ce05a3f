/*
 * Maps one experiment JSON object to an ExperimentModel, treating _id, name,
 * deploymentConfiguration.condition and featureFlags as required and the other keys as optional. A
 * missing required key throws JSONException and no model is built; withJsonObject must be called
 * before build.
 */
package io.rollout.flags.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one entry of the configuration's "experiments" array.
 */
public class ExperimentModelBuilder {
    private JSONObject jsonObject;

    /**
     * Replaces the whole input, so one builder can be reused for every array element.
     */
    public ExperimentModelBuilder withJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    public ExperimentModel build() throws JSONException {
        String id = jsonObject.getString("_id");
        String name = jsonObject.getString("name");
        // Optional fields fall back to defaults: archived to false and stickinessProperty to null.
        boolean archived = jsonObject.optBoolean("archived", false);
        String stickinessProperty = jsonObject.optString("stickinessProperty", null);

        List<String> labels = new ArrayList<>();
        // A missing labels array gives an empty list, not null, but a non-string element still
        // throws.
        JSONArray labelsJson = jsonObject.optJSONArray("labels");
        if (labelsJson != null) {
            for (int i = 0; i < labelsJson.length(); i++) {
                labels.add(labelsJson.getString(i));
            }
        }

        JSONObject deployment = jsonObject.getJSONObject("deploymentConfiguration");
        DeploymentConfiguration deploymentConfiguration = new DeploymentConfigurationBuilder()
                .withCondition(deployment.getString("condition"))
                .build();

        List<FeatureFlagModel> featureFlags = new ArrayList<>();
        JSONArray flagsJson = jsonObject.getJSONArray("featureFlags");
        for (int i = 0; i < flagsJson.length(); i++) {
            // Only each flag's name is read and other keys of the flag objects are ignored; an
            // empty array yields an experiment with no flags.
            featureFlags.add(new FeatureFlagModel(flagsJson.getJSONObject(i).getString("name")));
        }

        return new ExperimentModel(id, name, archived, labels, stickinessProperty, deploymentConfiguration, featureFlags);
    }
}
