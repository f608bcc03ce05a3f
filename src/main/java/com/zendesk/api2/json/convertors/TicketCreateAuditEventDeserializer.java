/*
 * Turns a ticket creation audit event into a TicketCreationAuditEvent holding the field name and
 * its first value as a list of strings. The value follows the same rules as the change event, and
 * there is no previous value.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zendesk.api2.model.audits.types.TicketCreationAuditEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TicketCreateAuditEventDeserializer implements JsonDeserializer<TicketCreationAuditEvent> {

    private static final String API_KEY_VALUE = "value";
    private static final String API_KEY_FIELD_NAME = "field_name";

    @Override
    public TicketCreationAuditEvent deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // field_name and value must both be present, since neither element is checked for null
        // before use.
        String fieldName = jsonObject.get(API_KEY_FIELD_NAME).getAsString();

        List<String> values = new ArrayList<>();

        JsonElement value = jsonObject.get(API_KEY_VALUE);
        // An array keeps its primitive elements, a primitive becomes a one-item list, and a JSON
        // null or an object gives an empty list.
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

        return new TicketCreationAuditEvent(fieldName, values);

    }
}
