/*
 * Wraps a flag's underlying evaluator in two optional layers, overrides first and then freezing.
 * evaluate consults the overrides unless the evaluation context sets shouldUseOverrides to false,
 * and it passes a callback that falls through to evaluateFrozenOrDirect. That method hands the
 * delegate call to the freeze context. When shouldUseFlagFreeze is false, it instead returns any
 * value that is already frozen, or else calls the delegate directly.
 */
package io.rollout.flags;

import io.rollout.roxx.EvaluationContext;

import java.util.concurrent.Callable;

public final class ClientFlagEvaluator<T> implements FlagEvaluator<T> {
    private final FeatureFlagCommon flagCommon;
    private final FlagEvaluator<T> delegate;
    private final FreezeContext freezeContext;
    private final FlagOverrides overrides;

    /**
     * Sets shouldInvokeImpressionHandler and shouldUseFlagFreeze to false. Overrides still apply,
     * because evaluate treats a missing shouldUseOverrides as true.
     */
    public static final EvaluationContext PEEK_CURRENT = new EvaluationContext()
            .set("shouldInvokeImpressionHandler", false)
            .set("shouldUseFlagFreeze", false);

    /**
     * Like PEEK_CURRENT, but it also skips overrides, so evaluate goes straight to
     * evaluateFrozenOrDirect.
     */
    public static final EvaluationContext PEEK_ORIGINAL = new EvaluationContext()
            .set("shouldInvokeImpressionHandler", false)
            .set("shouldUseFlagFreeze", false)
            .set("shouldUseOverrides", false);

    final T evaluateFrozenOrDirect(final FlagEvaluationContext<T> context) {
        // A missing key defaults to true, so a plain context takes the freeze-context path.
        final boolean shouldUseFlagFreeze = context.getEvaluationContext().get("shouldUseFlagFreeze", true);
        if (!shouldUseFlagFreeze) {
            // Even with freezing turned off, a value that is already frozen wins; it is converted
            // from its stored string form.
            if (freezeContext.isFrozen()) {
                return context.getConverter().fromStringValue(freezeContext.getFrozenValue());
            }

            return evaluateDelegate(context);
        }

        return freezeContext.getValue(new Callable<T>() {
            @Override
            public T call() {
                return evaluateDelegate(context);
            }
        }, context.getConverter());
    }

    private T evaluateDelegate(FlagEvaluationContext<T> context) {
        return delegate.evaluate(context);
    }

    ClientFlagEvaluator(final FeatureFlagCommon flagCommon, final FlagEvaluator<T> delegate, final FreezeContext freezeContext, final FlagOverrides flagOverrides) {
        this.flagCommon = flagCommon;
        this.delegate = delegate;
        this.freezeContext = freezeContext;
        this.overrides = flagOverrides;
    }

    @Override
    public final T evaluate(final FlagEvaluationContext<T> context) {
        if (overrides != null && context.getEvaluationContext().get("shouldUseOverrides", true)) {
            return overrides.getValue(flagCommon.getName(), context.getConverter(), new Callable<T>() {
                @Override
                public T call() {
                    return evaluateFrozenOrDirect(context);
                }
            });
        }
        return evaluateFrozenOrDirect(context);
    }
}
