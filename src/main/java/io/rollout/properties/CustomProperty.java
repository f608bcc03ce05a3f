/*
 * Carries either a fixed value or a generator, never both; the constructor used decides what
 * getValue returns. Type gives a lowercase internal name through toString and an external name
 * through getExternalType.
 */
package io.rollout.properties;

import io.rollout.context.Context;

/**
 * A named, typed property that flag conditions read (roxx "property" operator), with a fixed value
 * or one made by a generator on each read.
 */
public class CustomProperty<T> {

    public enum Type {
        STRING("string", "String"),
        BOOL("bool", "Boolean"),
        /**
         * INT and DOUBLE share the external type "Number", so only the internal name tells them
         * apart.
         */
        INT("int", "Number"),
        DOUBLE("double", "Number"),
        SEMVER("semver", "Semver"),
        DATETIME("datetime", "DateTime");

        private final String type;
        private final String externalType;

        Type(String type, String externalType) {
            this.type = type;
            this.externalType = externalType;
        }

        public String getExternalType() {
            return externalType;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    private final String name;
    private final Type type;
    private final T value;
    /**
     * Null for fixed-value properties; when set, it is called on every read, so the value can
     * change between evaluations.
     */
    private final CustomPropertyGenerator<T> generator;

    public CustomProperty(String name, Type type, T value) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.generator = null;
    }

    public CustomProperty(String name, Type type, CustomPropertyGenerator<T> generator) {
        this.name = name;
        this.type = type;
        this.value = null;
        this.generator = generator;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getExternalType() {
        return type.getExternalType();
    }

    /**
     * The fixed value, or the generator's current one.
     */
    public T getValue(Context context) {
        // The context argument is not passed on, exceptions from the generator reach the caller,
        // and a fixed value of null reads as null.
        return generator != null ? generator.generateProperty() : value;
    }

    @Override
    public String toString() {
        return "CustomProperty{name='" + name + "', type=" + type + "}";
    }
}
