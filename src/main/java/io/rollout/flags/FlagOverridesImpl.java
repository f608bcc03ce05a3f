/*
 * Holds per-flag override strings keyed by flag name and keeps them in a storage entry. Every flag
 * is given this object through ClientFlagUtils.setOverrides: flags already in the repository
 * during construction, and later flags when a flag-added event arrives. setOverride and
 * clearOverride release the flag's freeze through the freeze manager, change the map, then write
 * the whole map back. getValue returns the converted override when one exists and otherwise calls
 * the supplied default.
 */
package io.rollout.flags;

import io.rollout.events.Pubsub;
import io.rollout.io.StorageEntry;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class FlagOverridesImpl implements Pubsub.Listener<RoxStringBase>, FlagOverrides {
    /**
     * Not final because the constructor swaps in the stored map and clearOverrides swaps in a
     * fresh one.
     */
    private Map<String, String> overrides;
    private final StorageEntry<Map<String, String>> storage;
    private final FlagFreezeManager freezeManager;

    @Override
    public void onEventReceived(final String event, final RoxStringBase o) {
        // Must be the same event name registered in the constructor, or added flags would not get
        // this overrides object.
        if ("io.rollout.flags.flagAddedEvent".equals(event))
            ClientFlagUtils.setOverrides(o, this);
    }

    public FlagOverridesImpl(FeatureFlagsRepository experimentsRepository, Pubsub<RoxStringBase> pubsub, StorageEntry<Map<String, String>> storage, FlagFreezeManager freezeManager) {
        overrides = new ConcurrentHashMap<>();
        this.storage = storage;
        this.freezeManager = freezeManager;
        pubsub.addListener("io.rollout.flags.flagAddedEvent", this);

        // Flags already in the repository will not raise the event again, so each one is wired
        // here directly.
        for (RoxStringBase value : experimentsRepository.getAllFlags().values())
            ClientFlagUtils.setOverrides(value, this);

        Map<String, String> overridesMap = storage.read();
        // A null read means nothing was saved and the empty map is kept; a saved map replaces the
        // map rather than being merged into it.
        if (overridesMap != null) overrides = overridesMap;
    }

    private void persist() {
        this.storage.write(overrides);
    }

    @Override
    public void clearOverride(String name) {
        ClientFlagUtils.checkFlagName(name);
        // The flag's freeze is released before the map changes, and the map is written after it
        // changes.
        freezeManager.unfreezeFlagWithName(name);
        overrides.remove(name);
        persist();
    }

    @Override
    public void clearOverrides() {
        freezeManager.unfreeze();
        // A new map is assigned rather than clearing the old one, and storage.remove deletes the
        // stored entry instead of writing an empty map.
        overrides = new ConcurrentHashMap<>();
        storage.remove();
    }

    @Override
    public String getOverride(String name) {
        ClientFlagUtils.checkFlagName(name);
        return overrides.get(name);
    }

    @Override
    public <T> T getValue(String name, FlagValueConverter<T> converter, Callable<T> defaultValue) {
        ClientFlagUtils.checkFlagName(name);
        // An override wins even when the default is available, and in that case the default
        // callable is never called.
        if (overrides.containsKey(name)) return converter.fromStringValue(overrides.get(name));
        try {
            return defaultValue.call();
        } catch (Exception e) {
            ClientFlagUtils.handleUncheckedException(e);
            // Reached only if handleUncheckedException returns normally; the result is then null.
            return null;
        }
    }

    @Override
    public boolean hasOverride(String name) {
        ClientFlagUtils.checkFlagName(name);
        return overrides.containsKey(name);
    }

    @Override
    public void setOverride(String name, String value) {
        ClientFlagUtils.checkFlagName(name);
        freezeManager.unfreezeFlagWithName(name);
        overrides.put(name, value);
        persist();
    }
}
