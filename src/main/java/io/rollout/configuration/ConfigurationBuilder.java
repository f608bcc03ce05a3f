/*
 * Turns a configuration JSON object plus its signature date into a LocalConfiguration. Callers
 * supply both through setJsonObject and then call build, which checks and parses the date as UTC,
 * then converts each entry of the experiments and targetGroups arrays through the model builders.
 * The resulting lists are also kept in this builder's fields.
 */
package io.rollout.configuration;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.ExperimentModelBuilder;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.flags.models.TargetGroupModelBuilder;
import io.rollout.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationBuilder {
    private JSONObject jsonObject;
    private String jsonString;
    private Object signatureDate;

    private List<ExperimentModel> experiments;
    private List<TargetGroupModel> targetGroups;

    public LocalConfiguration build() throws JSONException, ParseException {
        // The date arrives untyped from JSON, so anything other than a String, including null, is
        // rejected as malformed JSON before any parsing starts.
        if (!(signatureDate instanceof String)) {
            throw new JSONException("signature date is expected to be a string");
        }

        Date signatureDate = StringUtils.utcStringToDate((String) this.signatureDate);
        // Falls back to parsing jsonString when no JSONObject was supplied.
        JSONObject jsonObject = this.jsonObject != null
                ? this.jsonObject
                : new JSONObject(jsonString);

        // getJSONArray throws JSONException when either key is missing or is not an array, so both
        // sections are required even if empty.
        JSONArray experiments = jsonObject.getJSONArray("experiments");
        JSONArray targetGroups = jsonObject.getJSONArray("targetGroups");

        ExperimentModelBuilder experimentModelBuilder = new ExperimentModelBuilder();
        TargetGroupModelBuilder targetGroupBuilder = new TargetGroupModelBuilder();

        // The lists are recreated on each build, so a second call returns fresh lists instead of
        // appending to the earlier ones.
        this.experiments = new ArrayList<>();
        this.targetGroups = new ArrayList<>();

        // Each array entry must itself be a JSON object; anything else makes the cast throw
        // ClassCastException.
        for (int i = 0; i < experiments.length(); i++) {
            ExperimentModel experiment = experimentModelBuilder
                    .withJsonObject((JSONObject) experiments.get(i))
                    .build();
            this.experiments.add(experiment);
        }

        for (int i = 0; i < targetGroups.length(); i++) {
            TargetGroupModel targetGroup = targetGroupBuilder
                    .withJsonObject((JSONObject) targetGroups.get(i))
                    .build();
            this.targetGroups.add(targetGroup);
        }

        return new LocalConfiguration(this.experiments, this.targetGroups, signatureDate);
    }

    public ConfigurationBuilder setJsonObject(JSONObject jsonObject, Object signatureDate) {
        this.jsonObject = jsonObject;
        this.signatureDate = signatureDate;
        return this;
    }
}
