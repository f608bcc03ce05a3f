/*
 * Registers one operator on the parser, so extend must run before any expression using
 * property(...) is evaluated. At evaluation the operator pops the name, looks it up and pushes one
 * converted value, keeping the stack height unchanged.
 */
package io.rollout.properties.roxx;

import io.rollout.context.Context;
import io.rollout.logging.Logging;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.properties.DynamicPropertyRule;
import io.rollout.roxx.EvaluationContext;
import io.rollout.roxx.Parser;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Stack;

/**
 * Adds the roxx "property" operator: property("name") is the value of the custom property, else
 * what the dynamic property rule gives, else undefined. Numbers (and INT/DOUBLE properties held as
 * strings) become numbers and dates their epoch milliseconds, so the comparison operators work on
 * them.
 */
public class PropertiesExtensions {
    private final Parser parser;
    private final CustomPropertiesRepository customPropertiesRepository;
    private final DynamicPropertyRule dynamicPropertyRule;

    public PropertiesExtensions(Parser parser, CustomPropertiesRepository customPropertiesRepository,
                                DynamicPropertyRule dynamicPropertyRule) {
        this.parser = parser;
        this.customPropertiesRepository = customPropertiesRepository;
        this.dynamicPropertyRule = dynamicPropertyRule;
    }

    public void extend() {
        parser.addOperator("property", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // The name is whatever was pushed before the operator, turned into a string, so a
                // null entry becomes "null".
                String name = String.valueOf(stack.pop());
                CustomProperty property = customPropertiesRepository.getCustomPropertyByName(name);
                Object value = null;
                CustomProperty.Type type = null;
                try {
                    // A custom property shadows the dynamic rule; the rule is consulted only for
                    // unknown names, and its values carry no type.
                    if (property != null) {
                        value = property.getValue(context);
                        type = property.getType();
                    } else if (dynamicPropertyRule != null) {
                        value = dynamicPropertyRule.invoke(name, context);
                    }
                } catch (Exception e) {
                    Logging.getLogger().warn("Failed to read property " + name, e);
                    value = null;
                }
                stack.push(toRoxxValue(value, type));
            }
        });
    }

    private static Object toRoxxValue(Object value, CustomProperty.Type type) {
        // Null from any source becomes Parser.UNDEFINED.
        if (value == null) {
            return Parser.UNDEFINED;
        }
        if (value instanceof Date) {
            // Dates become their millisecond count as a BigDecimal, so they compare as numbers.
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Number) {
            try {
                // Going through toString keeps the printed value: Double 2.5 gives 2.5 and Integer
                // 7 gives 7, while NaN or infinity can't be parsed and give undefined.
                return new BigDecimal(value.toString());
            } catch (NumberFormatException e) {
                return Parser.UNDEFINED;
            }
        }
        // Strings are converted only for INT or DOUBLE properties: " 42 " becomes 42 and "abc"
        // becomes undefined. Strings from the dynamic rule have no type and stay strings.
        if (value instanceof String && (type == CustomProperty.Type.INT || type == CustomProperty.Type.DOUBLE)) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return Parser.UNDEFINED;
            }
        }
        // Booleans, other strings and any remaining values are pushed unchanged.
        return value;
    }
}
