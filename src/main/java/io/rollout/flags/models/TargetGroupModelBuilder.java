/*
 * Reads the required _id and condition of one target group object, and either one missing throws
 * JSONException. Each withJsonObject call replaces the object, so one builder serves a whole
 * array.
 */
package io.rollout.flags.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one entry of the configuration's "targetGroups" array.
 */
public class TargetGroupModelBuilder {
    private JSONObject jsonObject;

    public TargetGroupModelBuilder withJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    public TargetGroupModel build() throws JSONException {
        return new TargetGroupModel(jsonObject.getString("_id"), jsonObject.getString("condition"));
    }
}
