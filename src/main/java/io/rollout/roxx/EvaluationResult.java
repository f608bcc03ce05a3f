/*
 * Wraps the raw object an expression produced and converts it on demand. Each accessor returns
 * null instead of throwing when the value is not of the requested kind, so callers test for null
 * or call isUndefined first.
 */
package io.rollout.roxx;

import java.math.BigDecimal;

/**
 * The value a roxx expression evaluated to, readable as the type the flag needs.
 */
public class EvaluationResult {
    private final Object value;

    public EvaluationResult(Object value) {
        this.value = value;
    }

    public Object value() {
        return value;
    }

    public boolean isUndefined() {
        // Both a Java null and the parser's UNDEFINED sentinel, compared by identity, count as
        // undefined.
        return value == null || value == Parser.UNDEFINED;
    }

    public Boolean boolValue() {
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public Integer integerValue() {
        // Number.intValue drops any fraction, so a parsed 2.7 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public Double doubleValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /**
     * Strings as they are; booleans as "true"/"false" and numbers in plain notation, so a flag can
     * read any of them as its string value.
     */
    public String stringValue() {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "true" : "false";
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation: the literal 1e3 parses to a BigDecimal whose
            // toString is 1E+3, but this returns 1000.
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
