/*
 * Reads name, type and condition from a JSON object and builds a model; a missing key makes
 * getString throw JSONException.
 */
package io.rollout.remoteconfiguration;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigurationModelBuilder {

    private String name;
    private RemoteConfigurationBase.Type type;
    private String condition;

    public RemoteConfigurationModel build() {
        return new RemoteConfigurationModel(name, type, condition);
    }

    public RemoteConfigurationModelBuilder withJsonObject(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        // Uppercasing in the English locale maps, for example, "int" to INT; an unknown name makes
        // valueOf throw IllegalArgumentException.
        this.type = RemoteConfigurationBase.Type.valueOf(jsonObject.getString("type").toUpperCase(Locale.ENGLISH));
        condition = jsonObject.getString("conditions");
        return this;
    }
}
