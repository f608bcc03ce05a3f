/*
 * Bundle, fixed at construction, of everything one flag evaluation needs. It holds the alternative
 * default as a string, the caller's context, the converter from string values to typed values, and
 * the evaluation options that ClientFlagEvaluator reads.
 */
package io.rollout.flags;

import io.rollout.context.Context;
import io.rollout.roxx.EvaluationContext;

public class FlagEvaluationContext<T> {
    private final String alternativeDefaultValue;
    private final Context context;
    private final FlagValueConverter<T> converter;
    private final EvaluationContext evaluationContext;

    public FlagEvaluationContext(String alternativeDefaultValue, Context context, FlagValueConverter<T> converter, EvaluationContext evaluationContext)
    {
        this.alternativeDefaultValue = alternativeDefaultValue;
        this.context = context;
        this.converter = converter;
        this.evaluationContext = evaluationContext;
    }

    public String getAlternativeDefaultValue() {
        return alternativeDefaultValue;
    }
    public Context getContext() { return this.context; }
    public FlagValueConverter<T> getConverter() {
        return converter;
    }
    public EvaluationContext getEvaluationContext() {
        return evaluationContext;
    }
}
