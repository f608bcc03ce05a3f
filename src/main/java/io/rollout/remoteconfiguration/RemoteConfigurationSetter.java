/*
 * Applies a list of condition models to the repository's variables. A variable whose name matches
 * a model gets that model's condition and the shared parser, and every other variable is reset to
 * its default. The latest list is kept so that a listener can configure variables added later.
 */
package io.rollout.remoteconfiguration;

import io.rollout.client.Freeze;
import io.rollout.com.google.common.base.Optional;
import io.rollout.events.Pubsub;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public class RemoteConfigurationSetter {

    RemoteConfigurationRepository repository;
    List<RemoteConfigurationModel> models;
    private Parser parser;

    private void resetRemoteVariablesNotIn(List<String> names) {
        Enumeration<String> enumeration = repository.getAllRemoteVariables().keys();
        while (enumeration.hasMoreElements()) {
            String name = enumeration.nextElement();
            // The lookup can return null if the entry left the map after its key was enumerated.
            RemoteConfigurationBase remoteConfiguration = repository.getRemoteVariableByName(name);
            if (!names.contains(name) && remoteConfiguration != null) {
                // An absent condition followed by resetToDefault makes the next evaluation return
                // the default value.
                configure(remoteConfiguration, Optional.<String>absent());
                remoteConfiguration.resetToDefault();
            }
        }
    }

    private void configure(RemoteConfigurationBase remoteConfiguration, Optional<String> condition) {
        remoteConfiguration.setParser(parser);
        remoteConfiguration.setCondition(condition);
    }

    public RemoteConfigurationSetter(RemoteConfigurationRepository repository, Parser parser, io.rollout.events.Pubsub pubsub) {
        this.repository = repository;
        this.parser = parser;

        models = new ArrayList<>();

        pubsub.addListener(RemoteConfigurationRepository.remoteVariableAddedEvent, new Pubsub.Listener() {
            @Override
            public void onEventReceived(String eventName, final Object object) {
                RemoteConfigurationBase remoteConfiguration = (RemoteConfigurationBase) object;
                Optional<String> maybeCondition = Optional.<String>absent();
                RemoteConfigurationModel model = null;
                // Reads the latest list stored by setForRemoteVariables; the first model with a
                // matching name wins, and with no match the condition is absent.
                List<RemoteConfigurationModel> models = RemoteConfigurationSetter.this.models;
                if (models != null) {
                    for (RemoteConfigurationModel currentModel : models)
                        if (currentModel.getName().equals(remoteConfiguration.getName())) {
                            model = currentModel;
                            break;
                        }
                }
                if (model != null) {
                    maybeCondition = Optional.of(model.getCondition());
                }
                configure(remoteConfiguration, maybeCondition);
            }
        });
    }

    public void setForRemoteVariables(List<RemoteConfigurationModel> models) {
        List<String> namesList = new ArrayList<>();
        // The list is stored before the loop so that variables added later are matched against it,
        // including models whose variable is not yet in the repository.
        this.models = models;
        for (RemoteConfigurationModel model : models) {
            RemoteConfigurationBase remoteConfiguration = repository.getRemoteVariableByName(model.getName());
            if (remoteConfiguration != null) {
                configure(remoteConfiguration, Optional.of(model.getCondition()));
                namesList.add(model.getName());
            }
        }
        // For example, with models for a and b and a repository holding a and c: a gets its
        // condition, b is applied when it is added later, and c is reset.
        resetRemoteVariablesNotIn(namesList);
    }

    public void unfreeze(Collection<RemoteConfigurationBase> variables, Freeze freeze) {
        // Each variable decides for itself whether the given freeze level releases it.
        for (RemoteConfigurationBase variable : variables) {
            variable.unfreeze(freeze);
        }
    }
}
