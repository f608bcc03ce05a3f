/*
 * Assembles parameter maps and URLInfo objects for configuration fetches and state reports. Both
 * prepare methods start from a copy of the device properties plus an optional dev-mode secret
 * system property. The state variant adds name-sorted JSON arrays of flags and custom properties,
 * and an MD5 over selected keys. The build methods then take such a map and pick an API (POST) or
 * CDN (GET) endpoint from the environment. The state builders read the app key and STATE_MD5
 * entries, so their map should come from prepareSendStateParameters.
 */
package io.rollout.networking;

import io.rollout.client.IEnvironment;
import io.rollout.configuration.BUID;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FlagSerializer;
import io.rollout.logging.Logging;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.reporting.DeviceProperties;
import io.rollout.utils.MD5Generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLBuilder {

  private BUID buid;
  private DeviceProperties deviceProperties;
  private FeatureFlagsRepository featureFlagsRepository;
  private CustomPropertiesRepository customPropertiesRepository;
  private IEnvironment environment;
  private boolean compactFormat;

  /**
   * Only these keys, when present, are copied into the state API request body.
   */
  private static DeviceProperties.PropertyType[] stateApiProperties = {
      DeviceProperties.PropertyType.PLATFORM,
      DeviceProperties.PropertyType.CUSTOM_PROPERTIES,
      DeviceProperties.PropertyType.FEATURE_FLAGS,
      DeviceProperties.PropertyType.DEV_MODE_SECRET
  };

  /**
   * Keys hashed into the state MD5: the state API keys plus APP_KEY.
   */
  private static DeviceProperties.PropertyType[] md5Properties = {
      DeviceProperties.PropertyType.PLATFORM,
      DeviceProperties.PropertyType.APP_KEY,
      DeviceProperties.PropertyType.CUSTOM_PROPERTIES,
      DeviceProperties.PropertyType.FEATURE_FLAGS,
      DeviceProperties.PropertyType.DEV_MODE_SECRET
  };

  /**
   * Returns "appKey/stateMd5"; a missing entry appears as the text "null" through string
   * concatenation.
   */
  private static String buildStatePath(Map<String, Object> parameters) {

    Object roxKey = parameters.get(DeviceProperties.PropertyType.APP_KEY.toString());
    Object stateMd5 = parameters.get(DeviceProperties.PropertyType.STATE_MD5.toString());

    return roxKey + "/" + stateMd5;
  }

  public URLBuilder(BUID buid,
                    DeviceProperties deviceProperties,
                    IEnvironment environment,
                    FeatureFlagsRepository featureFlagsRepository,
                    CustomPropertiesRepository customPropertiesRepository,
                    boolean compactFormat) {
    this.environment = environment;
    this.buid = buid;
    this.deviceProperties = deviceProperties;
    this.featureFlagsRepository = featureFlagsRepository;
    this.customPropertiesRepository = customPropertiesRepository;
    this.compactFormat = compactFormat;
  }

  private Map<String, Object> buildBaseParameters() {

    Map<String, Object> result = new HashMap<>();
    // Copies the device entries into a new map, so callers can add keys without changing
    // deviceProperties' own map.
    result.putAll(deviceProperties.getQueryStringParts());

    // Set with -DROX_DEV_MODE_SECRET=...; when unset, no DEV_MODE_SECRET key is added.
    String devModeKey = System.getProperty("ROX_DEV_MODE_SECRET");

    if (devModeKey != null) {
      result.put(DeviceProperties.PropertyType.DEV_MODE_SECRET.toString(), devModeKey);
    }

    return result;
  }

  private JSONArray buildFeatureFlagsJson(boolean compactFormat) {

    Enumeration<String> enumeration = featureFlagsRepository.getAllFlags().keys();
    String[] flagNames = Collections.list(enumeration).toArray(new String[0]);
    // Sorting by name gives a stable order, so equal flag sets produce the same JSON and therefore
    // the same MD5.
    Arrays.sort(flagNames);

    JSONArray flags = new JSONArray();

    FlagSerializer serializer = new FlagSerializer();
    try {
      for (String flagName : flagNames) {
        JSONObject obj =
                serializer.serialize(
                        featureFlagsRepository.getFeatureFlagByName(flagName), compactFormat);
        flags.put(obj);
      }
    } catch (JSONException e) {
      // An error stops the loop, and the array returns with only the flags serialized before it.
      Logging.getLogger().error("Failed to serialize Feature Flags: ", e);
    }

    return flags;
  }

  private JSONArray buildCustomPropertiesJson(boolean compactFormat) {

    Map<String, CustomProperty> propMap = customPropertiesRepository.getAllProperties();
    List<CustomProperty> props = new ArrayList<>(propMap.values());
    // Sorted by name for the same stable-hash reason as the flags; the raw Comparator needs the
    // casts.
    Collections.sort(
            props,
            new Comparator() {

              @Override
              public int compare(Object arg0, Object arg1) {
                return ((CustomProperty) arg0).getName().compareTo(((CustomProperty) arg1).getName());
              }
            });

    JSONArray rootJson = new JSONArray();

    try {
      for (CustomProperty prop : props) {
        JSONObject propJson = new JSONObject();
        propJson.put("name", prop.getName());
        // Compact format omits the type field, while name and externalType are always written.
        if (!compactFormat){
          propJson.put("type", prop.getType().toString());
        }
        propJson.put("externalType", prop.getExternalType());
        rootJson.put(propJson);
      }
    } catch (JSONException e) {
      Logging.getLogger().error("Failed to serialize custom properties: ", e);
    }

    return rootJson;
  }

  public URLInfo buildForAPI(Map<String, Object> parameters) {

    Object cacheMissPath =
            parameters.get(DeviceProperties.PropertyType.CACHE_MISS_RELATIVE_URL.toString());

    // The config API path is "/" plus CACHE_MISS_RELATIVE_URL, and the whole parameter map becomes
    // the POST body.
    return URLInfo.fromApi(this.environment.getConfigApiURL(), "/" + cacheMissPath, parameters);
  }

  public URLInfo buildForCaching(Map<String, Object> parameters) {

    // The CDN request carries only these four query values, some under new names, instead of the
    // full map. platformVersion is the running JVM's java.version.
    Map<String, Object> cachingParameters = new HashMap<>();
    cachingParameters.put(
            DeviceProperties.PropertyType.DISTINCT_ID.toString(),
            parameters.get(DeviceProperties.PropertyType.DISTINCT_ID.toString()));
    cachingParameters.put(
            "realPlatform", parameters.get(DeviceProperties.PropertyType.PLATFORM.toString()));
    cachingParameters.put("sdkVersion", parameters.get(DeviceProperties.PropertyType.LIB.toString()));
    cachingParameters.put("platformVersion", System.getProperty("java.version"));

    Object cacheMissPath =
            parameters.get(DeviceProperties.PropertyType.CACHE_MISS_RELATIVE_URL.toString());

    return URLInfo.fromCache(
            this.environment.getConfigCDNURL(), "/" + cacheMissPath, cachingParameters);
  }

  public URLInfo buildStateForApi(Map<String, Object> parameters) {

    Map<String, Object> requestParams = new HashMap<>();

    for (DeviceProperties.PropertyType type : URLBuilder.stateApiProperties) {
      String key = type.toString();
      Object obj = parameters.get(key);
      // Missing keys are skipped rather than sent as null.
      if (obj != null) {
        requestParams.put(key, obj);
      }
    }

    return URLInfo.fromApi(
            this.environment.sendStateApiURL(), "/" + buildStatePath(parameters), requestParams);
  }

  public URLInfo buildStateForCaching(Map<String, Object> parameters) {

    // The CDN state request sends no parameters; the app key and MD5 in the path identify the
    // state.
    Map<String, Object> requestParams = new HashMap<>();

    return URLInfo.fromCache(
            this.environment.sendStateCDNURL(), "/" + buildStatePath(parameters), requestParams);
  }

  public Map<String, Object> prepareConfigurationParameters() {
    Map<String, Object> parameters = buildBaseParameters();
    // BUID entries are added last, so they replace device entries with the same key.
    parameters.putAll(buid.getQueryStringParts());
    return parameters;
  }

  public Map<String, Object> prepareSendStateParameters() {

    Map<String, Object> parameters = buildBaseParameters();
    parameters.put(
            DeviceProperties.PropertyType.FEATURE_FLAGS.toString(),
            buildFeatureFlagsJson(this.compactFormat));
    parameters.put(
            DeviceProperties.PropertyType.CUSTOM_PROPERTIES.toString(),
            buildCustomPropertiesJson(this.compactFormat));

    // Computed after the flag and property arrays are in the map, since both are among
    // md5Properties.
    String md5 = MD5Generator.createMD5FromObjects(parameters, URLBuilder.md5Properties);

    // buildStatePath reads this entry, so a map must pass through here before state URLs are built
    // from it.
    parameters.put(DeviceProperties.PropertyType.STATE_MD5.toString(), md5);

    return parameters;
  }
}
