/*
 * Keeps a RoxStringBase-derived flag in rawVariant, which subclasses assign; getRawFlag returns
 * it.
 */
package io.rollout.flags;

public abstract class RoxEnumBase<T extends Enum<T>, TS extends RoxStringBase> {
    protected TS rawVariant;

    protected RoxEnumBase() {

    }

    public TS getRawFlag() {
        return rawVariant;
    }
}
