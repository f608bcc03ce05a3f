/*
 * Applies one Freeze to every flag. dispatch first registers a listener so that flags announced
 * later on the flag-added event also receive the freeze, then calls setFreeze on each flag already
 * in the collection. Each call to dispatch adds another listener.
 */
package io.rollout.flags;

import io.rollout.client.Freeze;
import io.rollout.events.Pubsub;

import java.util.Collection;

public class FlagFreezeDispatcher {

    private Pubsub<BaseVariant> pubsub;
    private Freeze freeze;

    public FlagFreezeDispatcher(Pubsub<BaseVariant> pubsub, Freeze freeze) {
        this.pubsub = pubsub;
        this.freeze = freeze;
    }

    public void dispatch(Collection<BaseVariant> flags) {
        pubsub.addListener(FeatureFlagsRepository.flagAddedEvent, new Pubsub.Listener() {
            @Override
            public void onEventReceived(String event, Object arg) {
                ((BaseVariant) arg).setFreeze(freeze);
            }
        });
        for (BaseVariant flag : flags) {
            flag.setFreeze(freeze);
        }
    }
}
