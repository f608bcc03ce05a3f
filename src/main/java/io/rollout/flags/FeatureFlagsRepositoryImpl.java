/*
 * Keeps flags in a concurrent map keyed by name and announces additions and clears on the shared
 * pubsub, so listeners such as the flag setter and freeze manager can configure each flag as it is
 * registered. Lookups by name read the live map, while namespace queries build snapshot lists.
 */
package io.rollout.flags;

import io.rollout.context.Context;
import io.rollout.events.Pubsub;
import io.rollout.roxx.EvaluationContext;
import io.rollout.utils.NamespaceFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureFlagsRepositoryImpl implements FeatureFlagsRepository {
    private Pubsub<RoxStringBase> pubsub;

    private ConcurrentHashMap<String, RoxStringBase> flagsByName;

    public FeatureFlagsRepositoryImpl(Pubsub<RoxStringBase> pubsub) {
        this.pubsub = pubsub;
        this.flagsByName = new ConcurrentHashMap<String, RoxStringBase>();
    }

    @Override
    public void addFeatureFlag(RoxStringBase baseFlag, String flagName) {
        // The name is set on the flag before it is stored, so the flag's own name is the map key.
        // The event fires after the put, so listeners can already find the flag by name. A
        // duplicate name replaces the earlier flag.
        baseFlag.setName(flagName);
        
        this.flagsByName.put(baseFlag.getName(), baseFlag);
        pubsub.publish("io.rollout.flags.flagAddedEvent", baseFlag);
    }

    @Override
    public void clearAll() {
        this.flagsByName.clear();
        // Listeners receive a null payload for the clear event.
        pubsub.publish("io.rollout.flags.flagsCleared", null);
    }

    @Override
    public ConcurrentHashMap<String, RoxStringBase> getAllFlags() {
        // Returns the live map, not a copy, so changes made through it affect the repository.
        return flagsByName;
    }

    @Override
    public RoxStringBase getFeatureFlagByName(String name) {
        return flagsByName.get(name);
    }

    @Override
    public Collection<RoxStringBase> getFlagsForNamespace(String namespace) {
        // A null namespace means all flags, returned as a snapshot list.
        if (namespace == null) {
            return new ArrayList<RoxStringBase>(this.getAllFlags().values());
        }

        // Flags that don't match are collected and then removed after the loop, because removing
        // them from the list being iterated would throw.
        final NamespaceFilter nameFilter = new NamespaceFilter();
        final List<RoxStringBase> filteredFlags = new ArrayList<RoxStringBase>(this.getAllFlags().values());
        final List<RoxStringBase> filteredOutFlags = new ArrayList<RoxStringBase>();

        for (RoxStringBase flag : filteredFlags) {
            if (!nameFilter.isEntityInNamespace(namespace, flag.getName())) {
                filteredOutFlags.add(flag);
            }
        }

        filteredFlags.removeAll(filteredOutFlags);
        return filteredFlags;
    }

    @Override
    public String getValueForFeatureFlagByName(String name, Context context, EvaluationContext evaluationContext) {
        RoxStringBase feature = this.getFeatureFlagByName(name);
        if (feature != null) {
            // Returns null for an unknown name, and the flagValue operator takes that as a cue to
            // try the experiment condition.
            return feature.getStringValue(context, evaluationContext);
        }
        return null;
    }
}
