/*
 * Turns a flag into a JSON object holding its name, its default value, its options array and, when
 * asked, its external type name.
 */
package io.rollout.flags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlagSerializer {

    public JSONObject serialize(final RoxStringBase flag, final boolean includeType) throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("name", flag.getName());
        object.put("defaultValue", flag.getDefaultValue());
        // Takes the value from getType, so a boolean flag writes "Boolean".
        if (includeType)
            object.put("externalType", flag.getType());
        final JSONArray array = new JSONArray();
        // The options already include the default value, because RoxStringBase adds it when it is
        // missing.
        for (final String option : flag.getVariations())
            array.put(option);
        object.put("options", array);
        return object;
    }
}
