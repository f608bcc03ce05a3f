/*
 * Builds a boolean flag on RoxStringBase, whose options are "false" and "true". Each evaluation
 * wraps the base evaluator in a ClientFlagEvaluator, together with this flag's own FreezeContext
 * and the overrides object given through setOverrides. Freeze and unfreeze act only on that
 * context. The peek methods pass special evaluation contexts and return the result as "true" or
 * "false".
 */
package io.rollout.flags;

/**
 * A feature flag that can be enabled or disabled.
 */
public final class RoxFlag extends RoxStringBase implements ClientFlag {

    /**
     * Created without a state, so the context can be frozen and starts at Freeze.None.
     */
    private final FreezeContext freezeContext = new FreezeContext();

    /**
     * Stays null until setOverrides is called; it is handed to the evaluator as it is.
     */
    private FlagOverrides overrides;

    public RoxFlag(final boolean def) {
        super(def);
    }

    @Override
    public final void freeze(final Freeze freeze) {
        freezeContext.freeze(freeze);
    }

    @Override
    protected final <T> FlagEvaluator<T> getEvaluator() {
        FlagEvaluator<T> baseEvaluator = super.getEvaluator();
        // A new evaluator is built on every call, so it uses whatever overrides reference is
        // current.
        return new ClientFlagEvaluator<T>(this, baseEvaluator, freezeContext, overrides);
    }

    @Override
    public final String[] getVariations() {
        return super.getVariations();
    }

    /**
     * Evaluates the flag against the current context
     * and returns whether the flag is enabled or not.
     */
    public final boolean isEnabled() {
        // A null evaluation result becomes false in getBooleanValue.
        return getBooleanValue();
    }

    /**
     * @see FlagValueConverter#BOOL
     */
    @Override
    public final String peekCurrentValue() {
        // getBooleanValue returns a primitive, so the value passed to toStringValue is never null.
        return FlagValueConverter.BOOL.toStringValue(getBooleanValue(null, null, ClientFlagEvaluator.PEEK_CURRENT));
    }

    /**
     * @see FlagValueConverter#BOOL
     */
    @Override
    public final String peekOriginalValue() {
        return FlagValueConverter.BOOL.toStringValue(getBooleanValue(null, null, ClientFlagEvaluator.PEEK_ORIGINAL));
    }

    @Override
    public final void setOverrides(final FlagOverrides overrides) {
        this.overrides = overrides;
    }

    @Override
    public final void unfreeze(final Freeze freeze) {
        freezeContext.unfreeze(freeze);
    }
}
