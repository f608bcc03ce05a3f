/*
 * Declares the evaluator's contract: operators are registered by name with handlers that work on a
 * shared value stack, and evaluation yields an EvaluationResult, with UNDEFINED marking an absent
 * value.
 */
package io.rollout.roxx;

import io.rollout.context.Context;

import java.util.Stack;

/**
 * Evaluates roxx expressions, the condition language of experiments and target groups, for
 * example {@code ifThen(and(isInTargetGroup("id"), true), "true", "false")}.
 */
public interface Parser {
    /**
     * The value of an expression that has none (an unknown property, a failed evaluation).
     */
    Object UNDEFINED = new Object() {
        // Printing the sentinel gives undefined, which is also what EvaluationResult.toString
        // shows for it; equality with it stays identity-based.
        @Override
        public String toString() {
            return "undefined";
        }
    };

    /**
     * Handles one operator: pops its arguments from the stack (the first argument comes first) and
     * pushes its result.
     */
    interface OperatorHandler {
        void handle(Parser parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext);
    }

    void addOperator(String name, OperatorHandler handler);

    EvaluationResult evaluateExpression(String expression, Context context);

    EvaluationResult evaluateExpression(String expression, Context context, EvaluationContext evaluationContext);
}
