/*
 * Holds one remote variable: its default value, its type and an optional condition expression that
 * a parser evaluates against a context to produce the live value. A setter supplies the condition
 * and the parser, readers call getValue, and any missing piece falls back to the default. The
 * freezing subclass shares isFrozen and freezeValue.
 */
package io.rollout.remoteconfiguration;

import io.rollout.client.Core;
import io.rollout.client.Freeze;
import io.rollout.com.google.common.base.Optional;
import io.rollout.context.Context;
import io.rollout.context.MergedContext;
import io.rollout.roxx.EvaluationResult;
import io.rollout.roxx.Parser;

public class RemoteConfigurationBase<V> {

    private String name;
    private V value;
    private V defaultValue;
    private Parser parser;
    private EvaluationResult evaluationResult;
    private boolean usingDefaultValue = true;
    private Optional<String> condition = Optional.absent();
    private RemoteConfigurationBase.Type type;
    protected boolean isFrozen = false;
    protected V freezeValue;

    protected V getValue(Context context) {
        return internalGetValue(new MergedContext(Core.getContext(), context));
    }

    public V getValue() {
        return getValue(null);
    }

    protected RemoteConfigurationBase(V defaultValue, Type type) {
        this.defaultValue = defaultValue;
        this.condition = Optional.absent();
        this.usingDefaultValue = true;
        this.type = type;
    }

    protected V getDefaultValue() {
        return defaultValue;
    }

    protected String getExternalType() {
        return type.getExternalType();
    }

    public String getName() {
        return name;
    }

    public RemoteConfigurationBase.Type getType() {
        return type;
    }

    protected void setFreeze(Freeze freeze) {}

    protected void unfreeze(Freeze freeze) { isFrozen = false; }

    protected V internalGetValue(Context context) {
        // The flag is reset first so that it reflects only this evaluation. It stays true on every
        // path that returns the default.
        usingDefaultValue = true;
        // Evaluation needs all three: a present condition, a non-empty string and a parser. An
        // absent or empty condition, as after resetToDefault, yields the default.
        if (condition.isPresent() && !condition.get().isEmpty() && parser != null) {
            evaluationResult = parser.evaluateExpression(condition.get(), context);
            // The result is read through the accessor that matches the declared type and is cast
            // unchecked to V. For example, a BOOL variable reads boolValue.
            if (getType() == Type.BOOL) {
                value = (V) evaluationResult.boolValue();
            } else if (getType() == Type.DOUBLE) {
                value = (V) evaluationResult.doubleValue();
            } else if (getType() == Type.INT) {
                value = (V) evaluationResult.integerValue();
            } else if (getType() == Type.STRING) {
                value = (V) evaluationResult.stringValue();
            } else {
                return defaultValue;
            }
            // A null typed result falls back to the default and leaves usingDefaultValue true.
            if (value != null) {
                usingDefaultValue = false;
                return value;
            }
            return defaultValue;
        }
        return defaultValue;
    }

    protected void resetToDefault() {
        // Only the condition is cleared and the parser stays set, but internalGetValue then
        // returns the default because no condition is present.
        condition = Optional.absent();
        usingDefaultValue = true;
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

    /**
     * toString gives the lowercase name used in configuration data, while INT and DOUBLE share the
     * external type Number.
     */
    public enum Type {
        STRING("string", "String"),
        BOOL("bool", "Boolean"),
        INT("int", "Number"),
        DOUBLE("double", "Number");

        private final String typeName;
        private final String externalType;

        Type(String type, String externalType) {
            this.typeName = type;
            this.externalType = externalType;
        }

        @Override
        public final String toString() {
            return typeName;
        }

        public final String getExternalType() {
            return externalType;
        }
    }
}
