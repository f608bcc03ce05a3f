/*
 * Wraps the base evaluation with a freeze policy. Unless the policy is Freeze.None, the first read
 * evaluates against the core context merged with the caller's context and caches the result. Later
 * reads return that cached value, whatever context they pass, until unfreeze clears the frozen
 * flag.
 */
package io.rollout.remoteconfiguration;

import io.rollout.client.Core;
import io.rollout.client.Freeze;
import io.rollout.context.Context;
import io.rollout.context.MergedContext;

public class RemoteConfiguration<V> extends RemoteConfigurationBase<V> {

    protected Freeze freeze;
    protected boolean isUsingDefaultFreeze = false;

    protected RemoteConfiguration(V defaultValue, Type type) {
        this(defaultValue, type, Freeze.UntilForeground);
        // This is set after the delegated constructor call, so only variables created without an
        // explicit policy accept later setFreeze changes.
        isUsingDefaultFreeze = true;
    }

    protected RemoteConfiguration(V defaultValue, Type type, Freeze freeze) {
        super(defaultValue, type);
        this.freeze = freeze;
    }

    private V resolveValue(Context context) {
        return internalGetValue(new MergedContext(Core.getContext(), context));
    }

    @Override
    protected V getValue(Context context) {
        if (freeze == Freeze.None) {
            return resolveValue(context);
        }

        if (!isFrozen) {
            isFrozen = true;
            freezeValue = resolveValue(context);
        }
        return freezeValue;
    }

    @Override
    protected void setFreeze(Freeze freeze) {
        if (!isUsingDefaultFreeze) return;

        this.freeze = freeze;
    }

    @Override
    protected void unfreeze(Freeze freeze) {
        if (freeze.getFreeze() > this.freeze.getFreeze()) return;
        super.unfreeze(freeze);
    }
}
