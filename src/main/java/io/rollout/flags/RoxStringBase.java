/*
 * Holds a flag's name, type, default value and options. Evaluation flows through getBooleanValue
 * or getStringValue into getValue. That method wraps the default, a merged context, a converter
 * and the evaluation context, and passes them to the evaluator returned by getEvaluator, which
 * subclasses may replace. The name, parser, condition and impression pubsub are set after
 * construction and are read each time an evaluator is built.
 */
package io.rollout.flags;

import io.rollout.client.Core;
import io.rollout.context.Context;
import io.rollout.context.MergedContext;
import io.rollout.events.Pubsub;
import io.rollout.internal.DefaultFlagEvaluator;
import io.rollout.roxx.EvaluationContext;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Base of feature flags that evaluate to one of many possible String values.
 * <br>
 * <em>A null default value is not supported.</em>
 */
public abstract class RoxStringBase implements FeatureFlagCommon {
    private Parser parser;

    /**
     * An empty condition is passed to the evaluator as null.
     */
    private Optional<String> condition = Optional.empty();

    private Pubsub<ImpressionEvent> impressionPubsub;

    /**
     * The internal name is what toString returns, and the external type is what getType and
     * FlagSerializer expose; INT and DOUBLE share "Number".
     */
    public static enum Type {

        STRING("string", "String"),
        BOOL("bool", "Boolean"),
        INT("int", "Number"),
        DOUBLE("double", "Number");

        private final String internalName;
        private final String externalType;

        Type(final String internalName, final String externalType) {
            this.internalName = internalName;
            this.externalType = externalType;
        }

        public final String getExternalType() {
            return externalType;
        }

        @Override
        public final String toString() {
            return internalName;
        }
    }

    protected String name;
    protected Type type;

    protected final String defaultValue;
    protected final String[] options;

    /**
     * Private, so outside this class a flag can be built only through the boolean constructor.
     */
    private RoxStringBase(final String def, final String[] values, final Type type) {
        if (def == null) throw new IllegalArgumentException("Default flag value cannot be null");
        this.type = type;
        defaultValue = def;
        final List<String> variations = new ArrayList<String>();
        if (values != null) {
            for (final String value : values) {
                // Every variation is checked before any is added, so a null anywhere rejects the
                // whole array.
                if (value == null) throw new IllegalArgumentException("Variation cannot be null");
            }
            variations.addAll(Arrays.asList(values));
        }

        // The default is appended when it is absent. For example, default "blue" with values
        // {"red"} gives options {"red","blue"}, while the boolean constructor's {"false","true"}
        // stays unchanged.
        if (!variations.contains(def)) variations.add(def);
        options = new String[variations.size()];
        variations.toArray(options);
    }

    protected boolean getBooleanValue() {
        return getBooleanValue(null, null, new EvaluationContext());
    }

    protected String getStringValue(final Context context, EvaluationContext evaluationContext) {
        return getStringValue(null, context, evaluationContext);
    }

    /**
     * Synchronized on the flag, so evaluations of one flag instance through these methods do not
     * overlap.
     */
    protected synchronized boolean getBooleanValue(final String defaultValue, final Context context,
                                      EvaluationContext evaluationContext) {

        Boolean retValue = getValue(defaultValue, context, FlagValueConverter.BOOL, evaluationContext);
        // A null result, such as an undefined evaluation, is reported as false.
        if(retValue == null) {
            return Boolean.FALSE;
        } else {
            return retValue.booleanValue();
        }
    }

    protected synchronized String getStringValue(final String defaultValue, final Context context,
                                     EvaluationContext evaluationContext) {
        return getValue(defaultValue, context, FlagValueConverter.STRING, evaluationContext);
    }

    protected RoxStringBase(final boolean defaultValue) {
        this(defaultValue ? "true" : "false", new String[]{"false", "true"}, Type.BOOL);
    }

    protected MergedContext createMergedContext(final Context context) {
        // Combines the context from Core.getContext() with the context passed to this call.
        return new MergedContext(Core.getContext(), context);
    }

    protected String getDefaultValue() {
        return defaultValue;
    }

    protected <T> FlagEvaluator<T> getEvaluator() {
        // The fields are read at call time, so setters called after construction take effect on
        // the next evaluation.
        return new DefaultFlagEvaluator<T>(this, impressionPubsub,
                parser, condition.orElse(null), defaultValue);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type.getExternalType();
    }

    protected <T> T getValue(final String defaultValue, final Context context, FlagValueConverter<T> valueConverter, EvaluationContext evaluationContext) {
        final FlagEvaluationContext<T> flagEvaluationContext = new FlagEvaluationContext<>(defaultValue, createMergedContext(context), valueConverter, evaluationContext);
        return this.<T>getEvaluator().evaluate(flagEvaluationContext);
    }

    protected String[] getVariations() {
        return options;
    }

    protected void setCondition(Optional<String> condition) {
        this.condition = condition;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setParser(Parser parser) {
        this.parser = parser;
    }

    protected void setPubsub(Pubsub<ImpressionEvent> impressionPubsub) {
        this.impressionPubsub = impressionPubsub;
    }

    @Override
    public String toString() {
        // Gives Object's default text, then " - ", the name and a trailing space.
        return String.format("%s - %s ", super.toString(), name);
    }
}
