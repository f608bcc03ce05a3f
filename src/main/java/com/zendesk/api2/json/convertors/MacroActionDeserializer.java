/*
 * Turns a macro action JSON object into a MacroAction holding its field name and its value, with
 * the value turned into a list of strings whatever shape it arrived in.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.macros.MacroAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MacroActionDeserializer implements JsonDeserializer<MacroAction> {
    private static final String MACRO_ACTION_FIELD = "field";
    private static final String MACRO_ACTION_VALUE = "value";

    @Override
    public MacroAction deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        List<String> vals = null;

        // Any element that is not an object, such as a bare array, gives null instead of a
        // MacroAction.
        if (jsonElement != null && jsonElement.isJsonObject()) {
            final JsonObject obj = jsonElement.getAsJsonObject();

            JsonElement field = obj.get(MACRO_ACTION_FIELD);
            String fieldStr = field != null ? field.getAsString() : null;

            JsonElement val = obj.get(MACRO_ACTION_VALUE);
            // A missing value member leaves vals null, so the MacroAction gets a null list rather
            // than an empty one.
            if (val != null) {
                // If the value is a json primitive, then it cannot be parsed by Gson as a simple array.
                if (val.isJsonPrimitive()) {
                    vals = new ArrayList<>(1);
                    vals.add(val.getAsString());
                } else if (val.isJsonArray()) {

                    JsonArray array = val.getAsJsonArray();
                    vals = new ArrayList<>(array.size());

                    for (JsonElement element : array) {
                        // Only primitive elements are kept, and nested objects, arrays and JSON
                        // nulls are skipped, so ["open", {"x":1}] gives ["open"].
                        if (element != null && element.isJsonPrimitive()) {
                            vals.add(element.getAsString());
                        }
                    }

                } else {
                    // last fail safe
                    vals = new ArrayList<>(1);
                    // Objects and an explicit JSON null reach this branch and are stored as their
                    // JSON text, so a null value becomes the single string "null".
                    vals.add(val.toString());
                }

            }

            return new MacroAction(fieldStr, vals);
        }

        return null;
    }
}
