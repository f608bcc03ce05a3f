/*
 * Converts a Locale to and from a JSON string holding its BCP 47 language tag: "en-US" is read
 * through Locale.forLanguageTag and written back with toLanguageTag.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Locale;

public final class LocaleTypeAdapter extends TypeAdapter<Locale> {
    @Override
    public Locale read(JsonReader in) throws IOException {
        Locale forLanguageTag = Locale.forLanguageTag(in.nextString());
        return forLanguageTag;
    }

    @Override
    public void write(JsonWriter out, Locale value) throws IOException {
        out.value(value.toLanguageTag());
    }
}
