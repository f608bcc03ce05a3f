/*
 * Gives Gson an adapter for every enum type. On read, a JSON string is matched against a table
 * built once per enum. The table holds each constant's lowercased name and, for ApiEnum constants,
 * also its API value. On write, ApiEnum constants emit their API value and plain enums their
 * lowercased name.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zendesk.api2.model.enums.ApiEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This is a type adapter that works with ApiEnums.
 *
 * ApiEnums are enums that use a different api string in the JSON result to represent the value.
 */
public class ApiEnumTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * The first constant decides lowercasing for the whole enum; an enum with no constants, or
     * with non-ApiEnum constants, compares lowercased.
     */
    private <T> boolean shouldReadCompareAgainstLowerCase(Class<T> apiEnumClass) {
        if (apiEnumClass.getEnumConstants().length == 0) {
            return true;
        } else if (apiEnumClass.getEnumConstants()[0] instanceof ApiEnum) {
            return ((ApiEnum) apiEnumClass.getEnumConstants()[0]).shouldLowerCase();
        } else {
            return true;
        }
    }

    private String toLowercase(Object o) {
        return o.toString().toLowerCase(Locale.US);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();

        if (!rawType.isEnum()) {
            // Returning null tells Gson this factory does not handle the type, so Gson moves on to
            // other factories.
            return null;
        }

        final Map<String, Object> lowercaseToConstant = new HashMap<String, Object>();
        final boolean shouldReadCompareAgainstLowerCase = shouldReadCompareAgainstLowerCase(rawType);
        for (Object constant : rawType.getEnumConstants()) {

            if (constant instanceof ApiEnum) {
                // The API value is stored unchanged, while the name key below is lowercased; both
                // keys point to the same constant.
                lowercaseToConstant.put(((ApiEnum) constant).getApiValue(), constant);
            }
            // add all enums to the map regardless of their type
            lowercaseToConstant.put(toLowercase(constant), constant);
        }

        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else if (value instanceof ApiEnum) {
                    ApiEnum v = (ApiEnum) value;
                    if (v.shouldLowerCase()) {
                        // Casing follows the constant's own shouldLowerCase flag, so the API value
                        // is written either lowercased or uppercased, never as declared.
                        out.value(v.getApiValue().toLowerCase(Locale.US));
                    } else {
                        out.value(v.getApiValue().toUpperCase(Locale.US));
                    }
                } else {
                    out.value(toLowercase(value));
                }
            }

            public T read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                String fieldValue = reader.nextString();
                // For example, with lowercasing on, an input of OPEN becomes open and matches a
                // plain constant OPEN through its lowercased name key.
                if (shouldReadCompareAgainstLowerCase) {
                    fieldValue = fieldValue.toLowerCase(Locale.ROOT);
                }
                // A string with no matching key yields null rather than an exception.
                return (T) lowercaseToConstant.get(fieldValue);
            }
        };
    }
}
