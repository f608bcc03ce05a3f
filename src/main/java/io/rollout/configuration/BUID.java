/*
 * Computes an MD5 identifier from a fixed subset of the device properties and exposes it as
 * query-string entries, together with the names of the hashed properties and a cache-miss path
 * built from it. The hash is computed once in the constructor, and every later call reuses that
 * stored value.
 */
package io.rollout.configuration;

import io.rollout.client.Settings;
import io.rollout.reporting.DeviceProperties;
import io.rollout.reporting.DeviceProperties.PropertyType;
import io.rollout.utils.MD5Generator;
import io.rollout.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BUID {
    private final Settings settings;
    private final DeviceProperties deviceProperties;
    private String buid;
    /**
     * The same array drives both the hash input and the comma-joined list reported beside it, so
     * the reported list always matches what was hashed, in the same order.
     */
    private static PropertyType[] buidProperties = {PropertyType.PLATFORM, PropertyType.APP_KEY, PropertyType.LIB, PropertyType.API};

    public BUID(DeviceProperties deviceProperties, Settings settings) {
        this.deviceProperties = deviceProperties;
        this.settings = settings;
        buid = MD5Generator.createMD5(deviceProperties.getAllProperties(), buidProperties);
    }

    public Map<String, String> getQueryStringParts() {
        Map<String, String> dictionary = new HashMap<String, String>();
        List<String> propTypes = new ArrayList();
        for (PropertyType propertyType : buidProperties) {
            propTypes.add(propertyType.toString());
        }
        // For example the four types here are joined as one comma-separated string under the
        // buidGeneratorsList key.
        dictionary.put(PropertyType.buidGeneratorsList.toString(), StringUtils.join(",", propTypes));

        dictionary.put(PropertyType.BUID.toString(), buid);

        // The cache-miss path is the rollout key and the hash joined by a slash, e.g. rollout key
        // k1 and hash h2 give k1/h2.
        String relativeUrl = deviceProperties.getRolloutKey() + "/" + buid;
        dictionary.put(PropertyType.CACHE_MISS_RELATIVE_URL.toString(), relativeUrl);
        return dictionary;
    }

    @Override
    public String toString() {
        return buid;
    }
}
