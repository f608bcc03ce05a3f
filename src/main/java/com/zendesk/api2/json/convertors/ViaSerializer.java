/*
 * Writes every Via as JSON null whatever its content, so serialized output never carries its
 * details.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zendesk.api2.model.via.Via;

import java.lang.reflect.Type;

public class ViaSerializer implements JsonSerializer<Via> {
    @Override
    public JsonElement serialize(Via src, Type typeOfSrc, JsonSerializationContext context) {
        return JsonNull.INSTANCE;
    }
}
