/*
 * Turns a JSON-encoded byte array into a value of type T.
 */
package io.rollout.analytics.serialization;

import org.json.JSONException;

public interface Serializer<T> {
    T fromJson(byte[] jsonBytes) throws JSONException;
}
