/*
 * Computes one typed flag value per call. The condition, if any, goes through the parser; the
 * result, or a string default, goes through the context's converter; then an impression is
 * published. The evaluator holds no mutable state, so all per-call input comes from the
 * FlagEvaluationContext.
 */
package io.rollout.internal;

import io.rollout.events.Pubsub;
import io.rollout.flags.FeatureFlagCommon;
import io.rollout.flags.FlagEvaluationContext;
import io.rollout.flags.FlagEvaluator;
import io.rollout.flags.FlagValueConverter;
import io.rollout.flags.ImpressionEvent;
import io.rollout.roxx.EvaluationResult;
import io.rollout.roxx.Parser;

/**
 * Evaluates a flag from its experiment condition; without a condition, or when the condition gives
 * no usable value, the flag's default (or the caller's alternative default) is used. Each
 * evaluation publishes a "flagImpression" unless the evaluation context turns that off.
 */
public class DefaultFlagEvaluator<T> implements FlagEvaluator<T> {
    private final FeatureFlagCommon flag;
    private final Pubsub<ImpressionEvent> impressionPubsub;
    private final Parser parser;
    private final String condition;
    private final String defaultValue;

    public DefaultFlagEvaluator(FeatureFlagCommon flag, Pubsub<ImpressionEvent> impressionPubsub, Parser parser,
                                String condition, String defaultValue) {
        this.flag = flag;
        this.impressionPubsub = impressionPubsub;
        this.parser = parser;
        this.condition = condition;
        this.defaultValue = defaultValue;
    }

    @Override
    public T evaluate(FlagEvaluationContext<T> context) {
        FlagValueConverter<T> converter = context.getConverter();
        T value = null;
        // A null parser, a null condition or an empty condition skips evaluation and goes straight
        // to the default.
        if (parser != null && condition != null && !condition.isEmpty()) {
            EvaluationResult result = parser.evaluateExpression(condition, context.getContext(), context.getEvaluationContext());
            // An undefined result is treated like no result, and a converter that returns null
            // also leads to the default below.
            if (result != null && !result.isUndefined()) {
                value = converter.fromEvaluationResult(result);
            }
        }
        if (value == null) {
            // The caller's alternative default beats the flag's own: with no alternative and
            // defaultValue "false", the converter is given "false".
            String fallback = context.getAlternativeDefaultValue() != null ? context.getAlternativeDefaultValue() : defaultValue;
            value = converter.fromStringValue(fallback);
        }

        // Impressions are on unless an evaluation context sets shouldInvokeImpressionHandler to
        // false; having no context at all means on.
        boolean sendImpression = context.getEvaluationContext() == null
                || context.getEvaluationContext().get("shouldInvokeImpressionHandler", true);
        // A flag without a name, or a missing pubsub, publishes nothing, but the value is still
        // returned.
        if (sendImpression && impressionPubsub != null && flag.getName() != null) {
            String stringValue = value != null ? converter.toStringValue(value) : null;
            impressionPubsub.publish("flagImpression", new ImpressionEvent(flag.getName(), stringValue, context.getContext()));
        }
        return value;
    }
}
