/*
 * Describes the device and SDK: the reporting keys in PropertyType, a flat string map of all
 * properties, query string parts, and the identifiers that error reporting uses.
 */
package io.rollout.reporting;

import io.rollout.properties.CustomProperty;

import java.util.List;
import java.util.Map;

/**
 * Properties of the running device and SDK, sent with every request and offered to flag
 * conditions as custom properties.
 */
public interface DeviceProperties {

    /**
     * The keys under which properties are reported.
     */
    enum PropertyType {
        PLATFORM("platform"),
        APP_RELEASE("app_release"),
        APP_KEY("app_key"),
        LANG("language"),
        DISTINCT_ID("distinct_id"),
        LIB("lib_version"),
        API("api_version"),
        BUID("buid"),
        buidGeneratorsList("buid_generators_list"),
        CACHE_MISS_RELATIVE_URL("cache_miss_relative_url"),
        CUSTOM_PROPERTIES("custom_properties"),
        FEATURE_FLAGS("feature_flags"),
        DEV_MODE_SECRET("devModeSecret"),
        STATE_MD5("state_md5");

        /**
         * toString returns this key, so the enum can be used directly wherever the wire name is
         * needed.
         */
        private final String key;

        PropertyType(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    Map<String, String> getAllProperties();

    String getApiVersion();

    /**
     * Wildcard-typed, since properties with different value types are returned together.
     */
    List<CustomProperty<?>> getCustomProperties();

    String getDistinctId();

    String getLibVersion();

    String getOriginalPlatform();

    Map<String, String> getQueryStringParts();

    String getRolloutKey();
}
