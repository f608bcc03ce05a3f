/*
 * Converts flag values between a typed form, a string form and an evaluation result. The string
 * form is what overrides and frozen values hold, so each converter's toStringValue output must
 * read back through its own fromStringValue. The constructor is private, so only the four
 * constants declared here exist: STRING, BOOL, INT and DOUBLE. Where a value cannot be read, the
 * number converters log a warning and return null instead of throwing.
 */
package io.rollout.flags;

import io.rollout.logging.Logging;
import io.rollout.roxx.EvaluationResult;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class FlagValueConverter<T> {
	public static FlagValueConverter<String> STRING = new FlagValueConverter<String>() {
		@Override public final String fromStringValue(String stringValue) { 
			return stringValue; 
		}
		@Override public final String toStringValue(String value) {
			return value;
		}
		@Override public final String fromEvaluationResult(EvaluationResult value) { 
			return value.stringValue(); 
		}
	};
	public static FlagValueConverter<Boolean> BOOL = new FlagValueConverter<Boolean>() {
		@Override public final Boolean fromStringValue(String stringValue) { 
			// Only the exact string "true" gives true; null, "TRUE" and "1" all give false.
			return "true".equals(stringValue); 
		}
		@Override public final String toStringValue(Boolean value) {
			return value ? "true" : "false";
		}
		@Override public final Boolean fromEvaluationResult(EvaluationResult value) { 
			// An undefined result gives null. A real boolean is preferred next, then a string
			// compared exactly with "true".
			if (value.isUndefined()) return null;
			if (value.boolValue() != null) return value.boolValue(); 
			final String asString = value.stringValue();
			if (asString != null) 
				return "true".equals(asString);
			return null;
		}
	};
	public static FlagValueConverter<Integer> INT = new FlagValueConverter<Integer>() {
		@Override public final Integer fromStringValue(String stringValue) {
			return parseIntegerValue(stringValue);
		}
		@Override public final String toStringValue(Integer value) {
			return value.toString();
		}
		@Override public final Integer fromEvaluationResult(EvaluationResult value) {
			if (value.integerValue() != null) {
				// An integer is rejected when the double form differs. For example, integer 2 with
				// double 2.5 gives null, while 2 with 2.0 gives 2.
				if (value.doubleValue() != null && Double.compare(value.integerValue(), value.doubleValue()) != 0) return null;
				return value.integerValue();
			}
			if (value.stringValue() != null) {
			    return parseIntegerValue(value.stringValue());
            }
			// The integer and string values are both null here, so this returns null.
			return value.integerValue();
		}
		private static Integer parseIntegerValue(String value){
            if (value != null) {
                try {
                    // A string such as "2.0" or " 3" fails parseInt, so it is logged and null is
                    // returned.
                    return Integer.parseInt(value);
                } catch (final NumberFormatException e) {
                    Logging.getLogger().warn("Experiment type mismatch (int)", e);
                }
            }
            return null;
		}
	};
	public static FlagValueConverter<Double> DOUBLE = new FlagValueConverter<Double>() {
		@Override public final Double fromStringValue(String stringValue) {
			return parseDoubleValue(stringValue);
		}
		@Override public final String toStringValue(Double value) {
			// BigDecimal.valueOf keeps the shortest decimal form, and its scale sets how many
			// fraction digits may appear. For example, 1.5 has scale 1 and gives "1.5", and 100.0
			// gives "100". 1.0E20 has a negative scale, which is clamped to 0, and gives
			// "100000000000000000000" with no separators. NaN and infinite values throw
			// NumberFormatException here.
			BigDecimal decimal = BigDecimal.valueOf(value);
			// Locale-independent so the result can be read back with Double.parseDouble
			NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT);
			format.setMaximumFractionDigits(Math.max(0, decimal.scale()));
			format.setGroupingUsed(false);
			return format.format(decimal);
		}
		@Override public final Double fromEvaluationResult(EvaluationResult value) {
			// A double is preferred, then an integer widened to double, then a parsed string.
			if (value.doubleValue() != null) return value.doubleValue();
			if (value.integerValue() != null) return (double) value.integerValue();
			if (value.stringValue() != null) {
                return parseDoubleValue(value.stringValue());
            }
			return null;
		}
		private static Double parseDoubleValue(String value){
            if (value != null) {
                try {
                    return Double.parseDouble(value);
                } catch (final NumberFormatException e) {
                    Logging.getLogger().warn("Experiment type mismatch (double), returning default value", e);
                }
            }
            return null;
		}
	};
	
	/**
	 * Private, so no converter can be created outside the constants above.
	 */
	private FlagValueConverter() {}
	
	public abstract T fromStringValue(String stringValue);
	public abstract String toStringValue(T value);
	public abstract T fromEvaluationResult(EvaluationResult result);
}
