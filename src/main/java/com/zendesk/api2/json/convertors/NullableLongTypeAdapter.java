/*
 * Maps a NullableLong to and from a JSON number, using JSON null for absence in both directions.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zendesk.api2.lang.NullableLong;

import java.io.IOException;

public class NullableLongTypeAdapter extends TypeAdapter<NullableLong> {

    @Override
    public NullableLong read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            // A JSON null gives a null reference, not a NullableLong that wraps null.
            return null;
        } else {
            return deserializeNullableLong(reader.nextLong());
        }
    }

    @Override
    public void write(JsonWriter writer, NullableLong value) throws IOException {
        // Both a null reference and a NullableLong holding null are written as JSON null, so
        // either one reads back as a null reference.
        if (value == null || value.getValue() == null) {
            writer.nullValue();
        } else {
            writer.value(value.getValue());
        }
    }

    private NullableLong deserializeNullableLong(long longValue) {
        return new NullableLong(longValue);
    }
}
