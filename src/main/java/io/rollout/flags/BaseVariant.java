/*
 * Evaluates a string-valued flag in three stages: an override if one exists for this name, then a
 * condition expression run by the parser against the global context merged with an optional
 * override context, then the default. value() and peek() share getValue. value() is synchronized
 * and publishes a "flagImpression" event with the result, while peek() does not publish. Parser,
 * overrides, pubsub, condition and name are injected after construction through the setters; a
 * missing parser, overrides or pubsub just skips that stage. isExperimenting records whether the
 * last evaluation came from an override or from a non-null condition result.
 */
package io.rollout.flags;

import io.rollout.client.Core;
import io.rollout.client.Freeze;
import io.rollout.com.google.common.base.Optional;
import io.rollout.context.Context;
import io.rollout.context.MergedContext;
import io.rollout.events.Pubsub;
import io.rollout.models.ReportingValue;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseVariant {
    private Pubsub<Impression> impressionPubsub;
    private Parser parser;
    private FlagOverrides overrides;

    protected String freezeValue;
    protected String name;
    protected final String defaultValue;
    protected final String[] options;
    protected boolean isExperimenting = false;
    protected boolean isFrozen = false;
    /**
     * Starts absent, so without a condition an evaluation that finds no override returns the
     * default.
     */
    private Optional<String> condition = Optional.absent();

    protected BaseVariant(String defaultValue, String[] options) {
        this.defaultValue = defaultValue;
        List<String> tmp = new ArrayList<>();
        tmp.addAll(Arrays.asList(options));
        // The default is appended if it is missing, so options always contain it; for example,
        // default "c" with options {"a","b"} gives {"a","b","c"}.
        if (!tmp.contains(defaultValue)) {
            tmp.add(defaultValue);
        }
        this.options = new String[tmp.size()];
        tmp.toArray(this.options);
    }

    protected String getDefaultValue() {
        return this.defaultValue;
    }

    public String getName() {
        return name;
    }

    public String[] getOptions() {
        // Returns the internal array itself, so a caller writing into it changes this variant's
        // options.
        return this.options;
    }

    public String peek() {
        return peek(null, true, false);
    }

    protected String peek(Context contextOverride, boolean checkOverrides, boolean sendImpression) {
        return this.getValue(contextOverride, checkOverrides, sendImpression);
    }

    public String value() {
        return value(null, true, true);
    }

    protected synchronized String value(Context contextOverride, boolean checkOverrides, boolean sendImpression) {
        return this.getValue(contextOverride, checkOverrides, sendImpression);
    }

    /**
     * Only clears isFrozen; the Freeze argument is not used.
     */
    protected void unfreeze(Freeze freeze) {
        isFrozen = false;
    }

    protected String getOriginalValue(MergedContext context) {
        if (parser != null && this.condition.isPresent()) {
            // A null result from the condition counts as no match and yields the default without
            // marking the variant as experimenting.
            String val = parser.evaluateExpression(this.condition.get(), context).stringValue();
            if (val != null) {
                this.isExperimenting = true;
                return val;
            } else {
                return this.defaultValue;
            }
        } else {
            return this.defaultValue;
        }
    }

    protected String getValue(Context contextOverride, boolean checkOverrides, boolean sendImpression) {
        // Reset on every call, so the flag reflects only the current evaluation.
        this.isExperimenting = false;
        MergedContext context = new MergedContext(Core.getContext(), contextOverride);
        // An override wins over the condition and is returned without publishing an impression.
        if (hasOverrides() && checkOverrides) {
            isExperimenting = true;
            return overridesValue();
        }
        String value = getOriginalValue(context);
        if (sendImpression && impressionPubsub != null) {
            // Impressions published here carry a null experiment, which MergedImpressionNotifier
            // treats as not reportable to analytics.
            impressionPubsub.publish("flagImpression", new Impression(new ReportingValue(getName(), value), null, context));
        }
        return value;
    }

    protected boolean hasOverrides() {
        return overrides != null && overrides.hasOverride(this.name);
    }

    protected String overridesValue() {
        return overrides.getOverride(this.name);
    }

    /**
     * Does nothing in this class, so FlagFreezeDispatcher's calls have no effect unless a subclass
     * overrides it.
     */
    protected void setFreeze(Freeze freeze) {
    }

    protected void setCondition(Optional<String> condition) {
        this.condition = condition;
    }

    protected void setOverrides(FlagOverrides overrides) {
        this.overrides = overrides;
    }

    protected void setParser(Parser parser) {
        this.parser = parser;
    }

    protected void setPubsub(Pubsub<Impression> impressionPubsub) {
        this.impressionPubsub = impressionPubsub;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return String.format("%s - %s ", super.toString(), this.name);
    }

}
