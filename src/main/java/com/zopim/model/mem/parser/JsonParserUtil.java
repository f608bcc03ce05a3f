package com.zopim.model.mem.parser;

import org.json.JSONObject;

/**
 * Static JSON readers sharing one rule: a missing key or null node gives the default, while a key
 * present with JSON null gives null.
 */
public final class JsonParserUtil {

    /**
     * Values below this are taken as seconds, at or above it as milliseconds.
     */
    private static final long MAX_SECOND_TS = 9999999999L;  // in seconds: 2286-11-20 17:46:39 UTC

    private JsonParserUtil() {}

    /**
     * Tell if a particular node exist and is null.
     *
     * @return true if the node is null, or if the node's key exists but the value is null
     */

    public static boolean explicitlyNull(JSONObject node, String name) {
        // A null node counts as explicitly null, so callers treat a missing container like a
        // cleared value.
        if (node == null) {
            return true;
        }
        else if (node.has(name)) {
            return node.isNull(name);
        }
        else {
            return false;
        }
    }

    /**
     * @return if node[name] is null, return null.
     * Otherwise return node[name]'s bool value, or defaultValue if node is null or no such entry exists.
     */

    public static Boolean jsonBool(JSONObject node, String name, Boolean defaultValue) {
        Boolean value = defaultValue;

        if (node != null && node.has(name)) {
            if (node.isNull(name)) {
                value = null;
            }
            else {
                value = node.optBoolean(name);
                // optBoolean only accepts true values and "true" strings, so numeric 1 is checked
                // separately; other numbers stay false.
                if (!value.booleanValue() && node.optInt(name) == 1) {
                    // a value of 1 is treated as true
                    value = Boolean.TRUE;
                }
            }
        }

        return value;
    }

    /**
     * @return if node[name] is null, return null.
     * Otherwise return node[name]'s double value, or defaultValue if node is null or no such entry exists.
     */
    public static Double jsonDouble(JSONObject node, String name, Double defaultValue) {
        Double value = defaultValue;

        if (node != null && node.has(name)) {
            if (node.isNull(name)) {
                value = null;
            }
            else {
                value = node.optDouble(name);
            }
        }

        return value;
    }

    /**
     * Returns the value mapped by name as an integer.
     * @return if node[name] is null, return null.
     * Otherwise return node[name]'s integer value, or defaultValue if node is null or no such entry exists.
     */
    public static Integer jsonInt(JSONObject node, String name, Integer defaultValue) {
        Integer value = defaultValue;

        if (node != null && node.has(name)) {
            if (node.isNull(name)) {
                value = null;
            }
            else {
                // Non-numeric values read as 0 through optInt rather than falling back to the
                // default.
                value = new Integer(node.optInt(name));
            }
        }

        return value;
    }

    /**
     * Returns the value mapped by name as a long.
     * @return if node[name] is null, return null.
     * Otherwise return node[name]'s long value, or defaultValue if node is null or no such entry exists.
     */

    public static Long jsonLong(JSONObject node, String name, Long defaultValue) {
        Long value = defaultValue;

        if (node != null && node.has(name)) {
            if (node.isNull(name)) {
                value = null;
            }
            else {
                // Non-numeric values read as 0 through optLong.
                value = new Long(node.optLong(name));
            }
        }

        return value;
    }

    /**
     * @return if node[name] is null, return null.
     * Otherwise return node[name]'s String value, or defaultValue if node is null or no such entry exists.
     */

    public static String jsonString(JSONObject node, String name, String defaultValue) {
        if (null == node) {
            return defaultValue;
        }

        if (node.has(name) && node.isNull(name)) {
            return null;
        }

        // Non-string values are turned into their string form by optString.
        return node.optString(name, defaultValue);
    }

    /**
     * Values below MAX_SECOND_TS are treated as seconds since epoch and converted to milliseconds.
     * @return if node[name] is null, return null.
     * Otherwise return node[name]'s timestamp normalized to milliseconds,
     * or defaultValue if node is null or no such entry exists.
     */

    public static Long jsonTimestamp(JSONObject node, String name, Long defaultValue) {
        Long value = defaultValue;

        if ( node == null || !node.has(name) ) {
            return value;
        }


        if (node.isNull(name)) {
            return null;
        }

        // The key is known to be present and non-null here, so jsonLong never returns the default
        // and the unboxing cannot see null.
        value = jsonLong(node, name, defaultValue);

        // Example: 1500000000 is below the cutoff and becomes 1500000000000 ms; a value already in
        // ms is kept as is.
        if (value.longValue() < MAX_SECOND_TS) {
            // seconds; convert to millis
            value = new Long(value.longValue() * 1000);
        }

        return value;
    }
}
