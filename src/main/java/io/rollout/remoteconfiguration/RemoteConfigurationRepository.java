/*
 * Stores remote variables in a concurrent map keyed by name and announces each addition on the
 * pubsub. Listeners on that event then configure the new variable's condition, parser and freeze
 * policy. Lookups return the live map, a single entry or a filtered copy.
 */
package io.rollout.remoteconfiguration;

import io.rollout.events.Pubsub;
import io.rollout.utils.NamespaceFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfigurationRepository {

    public static String remoteVariableAddedEvent = "io.rollout.remoteVariables.remoteVariableAddedEvent";
    public static String remoteVariablesClearedEvent = "io.rollout.remoteVariables.remoteVariablesClearedEvent";
    private ConcurrentHashMap<String, RemoteConfigurationBase> remoteVariables;
    private Pubsub<RemoteConfigurationBase> pubsub;

    public RemoteConfigurationRepository(Pubsub<RemoteConfigurationBase> pubsub) {
        this.pubsub = pubsub;
        this.remoteVariables = new ConcurrentHashMap<>();
    }

    public void addRemoteVariable(RemoteConfigurationBase remoteVariable, String variableName) {
        // A name that is already set is kept, so variableName is only a fallback. A second
        // variable with an existing name replaces the first one, and a null name makes
        // ConcurrentHashMap throw NullPointerException.
        if (remoteVariable.getName() == null) {
            remoteVariable.setName(variableName);
        }
        remoteVariables.put(remoteVariable.getName(), remoteVariable);
        // The event is published after the put, so listeners that look the variable up by name can
        // find it.
        pubsub.publish(remoteVariableAddedEvent, remoteVariable);
    }

    public ConcurrentHashMap<String, RemoteConfigurationBase> getAllRemoteVariables() {
        return remoteVariables;
    }

    public RemoteConfigurationBase getRemoteVariableByName(String name) {
        return remoteVariables.get(name);
    }

    public Collection<RemoteConfigurationBase> getRemoteVariablesForNamespace(final String namespace) {
        // A null namespace means no filtering. Both branches return a new list, so callers can
        // change it without touching the map.
        if (namespace == null) {
            return new ArrayList<>(getAllRemoteVariables().values());
        }

        final NamespaceFilter namespaceFilter = new NamespaceFilter();
        final List<RemoteConfigurationBase> remoteVariables = new ArrayList<>(getAllRemoteVariables().values());
        List<RemoteConfigurationBase> remoteVariablesToDelete = new ArrayList<>();
        for (RemoteConfigurationBase remoteVariable : remoteVariables) {
            if (!namespaceFilter.isEntityInNamespace(namespace, remoteVariable.getName())) {
                remoteVariablesToDelete.add(remoteVariable);
            }
        }
        remoteVariables.removeAll(remoteVariablesToDelete);
        return remoteVariables;
    }
}
