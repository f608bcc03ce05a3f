package configstore;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The configuration store can store/transfer instances of implementations
 * of {@link Configuration}. Only one configuration can be saved under
 * the key "ZENDESK_CONFIGURATION".
 */
public class ConfigurationStore {
    static String configurationKey = "ZENDESK_CONFIGURATION";
    /**
     * Single shared instance; ConfigurationHelper keeps its own separate instance, but the store
     * holds no state so both behave alike.
     */
    private static ConfigurationStore instance = new ConfigurationStore();

    public static ConfigurationStore getInstance() {
        return instance;
    }

    /**
     * Inserts a configuration object into the list of configurations.
     * If a configuration of the class already exists in the list, it will not be added again.
     *
     * @param configurations a list of configurations
     * @param configuration  the configuration object to add to the list of configurations
     * @return a list containing the new configuration object
     */
    public List<Configuration> addConfiguration(List<Configuration> configurations, Configuration configuration) {
        // Works on a copy, so the caller's list is never modified and a new list is always
        // returned.
        List<Configuration> newConfigurations = new ArrayList<>(configurations);
        // Duplicates are judged by runtime class via isInstance, so an instance of a subclass of
        // an existing entry's class is not added.
        if (findInList(configurations, configuration.getClass()) == null) {
            newConfigurations.add(configuration);
        }
        return newConfigurations;
    }

    /**
     * Called to add a {@link Configuration} to the bundle.
     *
     * @param saveBundle    A mapping from strings to Serializable values into which the configuration model should be added.
     * @param configuration The configuration to be persisted inside the bundle.
     */
    public void saveToBundle(Bundle saveBundle, Configuration configuration) {
        // Every save uses the same key, so a second configuration in the same bundle replaces the
        // first.
        saveBundle.putSerializable(configurationKey, configuration);
    }

    public void putInIntent(Intent intent, Configuration configuration) {
        // Same single key as the bundle, so only one configuration travels per intent.
        intent.putExtra(configurationKey, configuration);
    }

    public void putInMap(Map<String, Object> map, Configuration configuration) {
        // Overwrites any configuration already stored in the map under the shared key.
        map.put(configurationKey, configuration);
    }

    /**
     * Find a configuration by type from a list.
     *
     * @param configurationList A list of configurations, to find the given type.
     * @param configClass       The {@link Class} object of the desired configuration class.
     * @param <E>               Should implement {@link Configuration} to be found.
     * @return A configuration of the specified type, or null.
     */
    public <E extends Configuration> E findInList(List<Configuration> configurationList, Class<E> configClass) {
        // Returns the first match in list order; later entries of the same type are ignored.
        for (Configuration cfg : configurationList) {
            if (configClass.isInstance(cfg)) {
                return configClass.cast(cfg);
            }
        }
        return null;
    }

    /**
     * Called to retrieve a {@link Configuration} from a bundle.
     *
     * @param saveBundle  The bundle that might contain the configuration.
     * @param configClass the class of the configuration you'd like to get.
     * @param <E>         Should implement {@link Configuration}.
     * @return A configuration of the specified type, or null.
     */
    public <E extends Configuration> E getFromBundle(Bundle saveBundle, Class<E> configClass) {
        // A null bundle or a missing key yields null rather than an exception.
        if (saveBundle != null && saveBundle.containsKey(configurationKey)) {
            Serializable obj = saveBundle.getSerializable(configurationKey);
            // A stored configuration of another type also yields null, since isInstance rejects
            // it.
            if (configClass.isInstance(obj)) {
                return configClass.cast(obj);
            }
        }
        return null;
    }

    public <E extends Configuration> E getFromMap(Map<String, Object> map, Class<E> configClass) {
        // Same rules as getFromBundle: null map, missing key or wrong type all yield null.
        if (map != null && map.containsKey(configurationKey)) {
            Object obj = map.get(configurationKey);
            if (configClass.isInstance(obj)) {
                return configClass.cast(obj);
            }
        }
        return null;
    }

}
