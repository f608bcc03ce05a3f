/*
 * Holds properties in a concurrent map keyed by name. After each add that stores a property, it
 * calls every subscribed listener synchronously on the adding thread.
 */
package io.rollout.properties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The custom properties by name; setting a name again replaces its property.
 */
public class CustomPropertiesRepository {
    private final Map<String, CustomProperty> properties = new ConcurrentHashMap<>();
    private final List<Runnable> propertyAddedListeners = new CopyOnWriteArrayList<>();

    public CustomPropertiesRepository() {
    }

    public void addCustomProperty(CustomProperty property) {
        // Replacing an existing name also notifies listeners.
        properties.put(property.getName(), property);
        notifyPropertyAdded();
    }

    /**
     * Keeps an existing property of that name.
     */
    public void addCustomPropertyIfNotExists(CustomProperty property) {
        // An add that is skipped does not notify listeners.
        if (properties.containsKey(property.getName())) {
            return;
        }
        properties.put(property.getName(), property);
        notifyPropertyAdded();
    }

    public Map<String, CustomProperty> getAllProperties() {
        // Returns the live map, not a copy, so changes made through it skip listener notification.
        return properties;
    }

    public CustomProperty getCustomPropertyByName(String name) {
        return name != null ? properties.get(name) : null;
    }

    public void reset() {
        // Listeners are kept, and no notification is sent for the cleared properties.
        properties.clear();
    }

    /**
     * The listener runs after every added property.
     */
    public void subscribeToPropertyAdded(Runnable listener) {
        // The list is copy-on-write, so subscribing while listeners run doesn't disturb the pass
        // already under way.
        propertyAddedListeners.add(listener);
    }

    private void notifyPropertyAdded() {
        for (Runnable listener : propertyAddedListeners) {
            listener.run();
        }
    }
}
