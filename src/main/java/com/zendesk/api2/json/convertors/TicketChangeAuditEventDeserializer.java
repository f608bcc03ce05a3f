/*
 * Turns a ticket change audit event into a TicketChangeAuditEvent that carries the changed field
 * name, the previous value as a single string and the new value as a list of strings.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.audits.types.TicketChangeAuditEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TicketChangeAuditEventDeserializer implements JsonDeserializer<TicketChangeAuditEvent> {

    private static final String API_KEY_VALUE = "value";
    private static final String API_KEY_PREVIOUS_VALUE = "previous_value";
    private static final String API_KEY_FIELD_NAME = "field_name";

    @Override
    public TicketChangeAuditEvent deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement value = jsonObject.get(API_KEY_VALUE);
        JsonElement previousValue = jsonObject.get(API_KEY_PREVIOUS_VALUE);
        // The value, previous_value and field_name members must all be present, since each element
        // is used without a null check.
        String fieldName = jsonObject.get(API_KEY_FIELD_NAME).getAsString();

        String previousValueString = null;
        // Only a primitive previous value is kept, and a JSON null, array or object leaves
        // previousValueString null.
        if (!previousValue.isJsonNull() && previousValue.isJsonPrimitive()) {
            previousValueString = previousValue.getAsString();
        }

        List<String> values = new ArrayList<>();
        // An array value keeps only its primitive elements, so ["a", 1, {}] gives ["a", "1"].
        if (!value.isJsonNull() && value.isJsonArray()) {
            JsonArray jsonArray = jsonObject.get(API_KEY_VALUE).getAsJsonArray();
            Iterator<JsonElement> jsonArrayIterator = jsonArray.iterator();
            while (jsonArrayIterator.hasNext()) {
                JsonElement jsonArrayChild = jsonArrayIterator.next();
                if (jsonArrayChild.isJsonPrimitive()) {
                    values.add(jsonArrayChild.getAsString());
                }
            }
        } else if (!value.isJsonNull() && value.isJsonPrimitive()) {
            values.add(value.getAsString());
        }

        return new TicketChangeAuditEvent(fieldName, previousValueString, values);
    }
}
