/*
 * Computes a flag's typed value from one evaluation context bundle.
 */
package io.rollout.flags;

public interface FlagEvaluator<T> {
    T evaluate(FlagEvaluationContext<T> context);
}
