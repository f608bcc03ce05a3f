/*
 * Applies a default freeze mode to every flag, both those already registered when it is built and
 * those announced later by the flag-added event, and unfreezes flags on request. Unfreeze calls
 * find flags through the repository, by namespace or by name, and pass them to ClientFlagUtils,
 * which ignores flags that are not Freezable. Overloads without a namespace or a freeze fall back
 * to all flags or to ClientFlagConstants.DEFAULT_FREEZE.
 */
package io.rollout.flags;

import io.rollout.events.Pubsub;

import java.util.Collection;

public final class FlagFreezeManagerImpl implements Pubsub.Listener<RoxStringBase>, FlagFreezeManager {
    public FlagFreezeManagerImpl(FeatureFlagsRepository flagsRepository, Pubsub<RoxStringBase> pubsub, Freeze defaultFreeze) {
        this.flagsRepository = flagsRepository;
        this.defaultFreeze = defaultFreeze;

        // The listener is registered before existing flags are frozen, so a flag added in between
        // is either in the map or delivered as an event, and at worst gets setFreeze twice.
        pubsub.addListener("io.rollout.flags.flagAddedEvent", this);

        // A null default freeze leaves every flag unfrozen.
        if (defaultFreeze != null) {
            for (RoxStringBase flag : flagsRepository.getAllFlags().values()) {
                ClientFlagUtils.setFreeze(flag, defaultFreeze);
            }
        }
    }

    private final FeatureFlagsRepository flagsRepository;
    private final Freeze defaultFreeze;


    @Override
    public void onEventReceived(String eventName, RoxStringBase baseFlag) {
        // Only flag-added events are acted on, even though the listener interface accepts any
        // event name.
        if (!"io.rollout.flags.flagAddedEvent".equals(eventName)) {
            return;
        }

        if (defaultFreeze != null) {
            ClientFlagUtils.setFreeze(baseFlag, defaultFreeze);
        }
    }

    @Override
    public void unfreeze() {
        // The cast selects the namespace overload, and a null namespace means every flag.
        unfreeze((String)null);
    }

    public void unfreeze(String namespace) {
        unfreeze(namespace, ClientFlagConstants.DEFAULT_FREEZE);
    }

    @Override
    public void unfreeze(Freeze freeze) {
        unfreeze(null, freeze);
    }

    @Override
    public void unfreezeFlagWithName(String name) {
        ClientFlagUtils.checkFlagName(name);

        unfreezeFlagWithName(name, ClientFlagConstants.DEFAULT_FREEZE);
    }

    public void unfreezeFlagWithName(String name, Freeze freeze) {
        ClientFlagUtils.checkFlagName(name);
        final RoxStringBase flag = flagsRepository.getFeatureFlagByName(name);
        // An unknown name is ignored without error.
        if (flag != null) {
            ClientFlagUtils.unfreezeFlag(flag, freeze);
            return;
        }
    }

    public void unfreeze(String namespace, Freeze freeze) {
        Collection<RoxStringBase> flags = flagsRepository.getFlagsForNamespace(namespace);

        for (RoxStringBase flag : flags) {
            ClientFlagUtils.unfreezeFlag(flag, freeze);
        }
    }
}
