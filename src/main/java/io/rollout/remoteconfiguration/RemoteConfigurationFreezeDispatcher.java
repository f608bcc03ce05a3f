/*
 * Applies one freeze policy to the given variables, and through a listener on the added-variable
 * event to every variable added afterwards. Each dispatch call registers one more listener.
 */
package io.rollout.remoteconfiguration;

import io.rollout.client.Freeze;
import io.rollout.events.Pubsub;

import java.util.Collection;

public class RemoteConfigurationFreezeDispatcher {

    private Pubsub<RemoteConfigurationBase> pubsub;
    private Freeze freeze;

    public RemoteConfigurationFreezeDispatcher(Pubsub<RemoteConfigurationBase> pubsub, Freeze freeze) {
        this.pubsub = pubsub;
        this.freeze = freeze;
    }

    public void dispatch(Collection<RemoteConfigurationBase> variables) {

        pubsub.addListener(RemoteConfigurationRepository.remoteVariableAddedEvent, new Pubsub.Listener() {
            @Override
            public void onEventReceived(String eventName, final Object object) {
                ((RemoteConfigurationBase) object).setFreeze(freeze);
            }
        });

        // setFreeze changes only variables whose class acts on it, such as those still using their
        // default freeze.
        for (RemoteConfigurationBase variable : variables) {
            variable.setFreeze(freeze);
        }
    }
}
