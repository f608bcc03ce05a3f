/*
 * Holds a freeze level together with one captured string value for a flag. Under Freeze.None,
 * getValue first calls the default. Under any other level, the first call captures the default
 * through the converter's string form, and later calls return that captured value until an
 * unfreeze at or above the level clears it. When a Freeze is passed to the constructor, the level
 * is fixed and freeze() has no effect.
 */
package io.rollout.flags;

import java.util.concurrent.Callable;

public class FreezeContext implements Freezable {
    private String frozenValue;
    private boolean frozen;
    private Freeze freezeLevel = Freeze.None;
    private final boolean freezable;

    public FreezeContext() {
        this(null);
    }

    public FreezeContext(final Freeze additionalFreezeState) {
        // A non-null state fixes the level; the null argument from the no-arg constructor leaves
        // the context freezable at None.
        if (additionalFreezeState != null) {
            this.freezable = false;
            this.freezeLevel = additionalFreezeState;
        } else {
            this.freezable = true;
        }
    }

    @Override
    public void freeze(final Freeze freeze) {
        if (freeze == null) throw new IllegalArgumentException("Freeze must not be null");
        // The null check comes first, so null is rejected even when this context is not freezable.
        if (!freezable) return;
        this.freezeLevel = freeze;
    }

    public String getFrozenValue() {
        return frozenValue;
    }

    public <T> T getValue(final Callable<T> defaultValue, FlagValueConverter<T> valueConverter) {
        if (freezeLevel == Freeze.None) {
            try {
                return defaultValue.call();
            } catch (final Exception e) {
                ClientFlagUtils.handleUncheckedException(e);
            }
        }
        if (!frozen) {
            // Capture the value once; later calls return it until unfrozen
            frozen = true;
            try {
                // The value is stored as a string and converted back on every read; for example, a
                // Double 1.5 is kept as "1.5".
                frozenValue = valueConverter.toStringValue(defaultValue.call());
            } catch (final Exception e) {
                ClientFlagUtils.handleUncheckedException(e);
            }
        }
        return valueConverter.fromStringValue(frozenValue);
    }

    public boolean isFrozen() {
        return frozen;
    }

    @Override
    public void unfreeze(final Freeze freeze) {
        if (freeze == null) throw new IllegalArgumentException("Freeze must not be null");
        // Only an unfreeze at or above the current level releases the captured value; the level
        // itself is kept.
        if (freeze.getLevel() >= freezeLevel.getLevel())
            frozen = false;
    }
}
