package configstore;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * The configuration helper static class can store/transfer instances of implementations
 * of {@link Configuration}. Only one configuration can be saved under
 * the key "ZENDESK_CONFIGURATION".
 */
@Deprecated
public class ConfigurationHelper {
    /**
     * Private store instance; behaviour matches ConfigurationStore.getInstance() because the store
     * keeps no state.
     */
    private static ConfigurationStore store = new ConfigurationStore();
    /**
     * Inserts a configuration object into the list of configurations.
     * If a configuration of the class already exists in the list, it will not be added again.
     *
     * @param configurations a list of configurations
     * @param configuration the configuration object to add to the list of configurations
     * @return a list containing the new configuration object
     */
    public static List<Configuration> addConfiguration(List<Configuration> configurations, Configuration configuration){
       // Returns a new list; the passed list is left unchanged.
       return store.addConfiguration(configurations, configuration);
    }

    /**
     * Called to add a {@link Configuration} to the bundle.
     *
     * @param saveBundle    A mapping from strings to Serializable values into which the configuration model should be added.
     * @param configuration The configuration to be persisted inside the bundle.
     */
    public static void saveToBundle(Bundle saveBundle, Configuration configuration) {
        // Stored under the shared key, replacing any configuration already in the bundle.
        store.saveToBundle(saveBundle, configuration);
    }

    public static void putInIntent(Intent intent, Configuration configuration) {
        // Stored under the shared key, replacing any configuration already in the intent.
        store.putInIntent(intent, configuration);
    }

    /**
     * Find a configuration by type from a list.
     *
     * @param configurationList A list of configurations, to find the given type.
     * @param configClass       The {@link Class} object of the desired configuration class.
     * @param <E>               Should implement {@link Configuration} to be found.
     * @return A configuration of the specified type, or null.
     */
    public static <E extends Configuration> E findInList(List<Configuration> configurationList, Class<E> configClass) {
        // Returns the first entry that is an instance of configClass, or null.
        return store.findInList(configurationList, configClass);
    }

    /**
     * Called to retrieve a {@link Configuration} from a bundle.
     *
     * @param saveBundle  The bundle that might contain the configuration.
     * @param configClass the class of the configuration you'd like to get.
     * @param <E>         Should implement {@link Configuration}.
     * @return A configuration of the specified type, or null.
     */
    public static <E extends Configuration> E getFromBundle(Bundle saveBundle, Class<E> configClass) {
        // Returns null for a null bundle, a missing key or a configuration of another type.
        return store.getFromBundle(saveBundle, configClass);
    }

    public static <E extends Configuration> E getFromMap(Map<String, Object> map, Class<E> configClass) {
        // Returns null for a null map, a missing key or a configuration of another type.
        return store.getFromMap(map, configClass);
    }
}
