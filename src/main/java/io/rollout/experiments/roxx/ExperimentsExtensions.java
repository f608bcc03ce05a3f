/*
 * Registers custom operators on a Parser so rule expressions can hash seeds into percentage
 * buckets, read other flags' values and test target-group membership. Each operator pops its
 * arguments off the evaluation stack in reverse push order and pushes one result. The
 * repositories, archiver and setter are captured at construction and read only when an operator
 * runs. extend must run before any expression that uses these operators is evaluated.
 */
package io.rollout.experiments.roxx;

import io.rollout.context.Context;
import io.rollout.experiments.TargetGroupLinkArchiver;
import io.rollout.experiments.TargetGroupsRepository;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.hashing.MD5;
import io.rollout.roxx.EvaluationContext;
import io.rollout.roxx.Parser;

import java.math.BigDecimal;
import java.util.Stack;

public class ExperimentsExtensions {
    private Parser parser;
    private TargetGroupsRepository targetGroupsRepository;
    private TargetGroupLinkArchiver targetGroupLinkArchiver;
    private FeatureFlagsRepository featureFlagsRepository;
    private FeatureFlagsSetter featureFlagsSetter;

    public ExperimentsExtensions(
            Parser parser,
            TargetGroupsRepository targetGroupsRepository,
            TargetGroupLinkArchiver targetGroupLinkArchiver,
            FeatureFlagsRepository featureFlagsRepository,
            FeatureFlagsSetter featureFlagsSetter) {
        this.parser = parser;
        this.targetGroupsRepository = targetGroupsRepository;
        this.targetGroupLinkArchiver = targetGroupLinkArchiver;
        this.featureFlagsRepository = featureFlagsRepository;
        this.featureFlagsSetter = featureFlagsSetter;
    }

    public void extend() {
        this.parser.addOperator("mergeSeed", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser _Parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // The multiplier was pushed last, so it comes off first. For example, seed "abc"
                // followed by multiplier "2" pushes "2.abc".
                String multiplier = (String) stack.pop();
                String seed = (String) stack.pop();
                stack.push(String.format("%s.%s", multiplier, seed));
            }
        });

        this.parser.addOperator("isInPercentage", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser _Parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // Masking with 0xffffffffL turns a negative int hash into its unsigned value, so
                // -1 becomes 4294967295, which divides to exactly 1.0.
                BigDecimal percentage = (BigDecimal) stack.pop();
                String seed = (String) stack.pop();
                // unsigned 32-bit hash scaled into [0, 1)
                double rand = (io.rollout.hashing.MD5.hashAsInt(seed) & 0xffffffffL) / (double) (Math.pow(2, 32) - 1);
                // Only the largest hash gives 1.0, and folding it to 0.0 keeps every result below
                // 1.
                if (rand == 1.0) {
                    rand = 0.0;
                }
                // The compare is inclusive, so with percentage 0.25 roughly a quarter of seeds
                // pass, and a percentage of 0 still admits a seed that hashes to exactly 0.
                stack.push(rand <= percentage.doubleValue());
            }
        });

        this.parser.addOperator("isInPercentageRange", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser _Parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // The arguments were pushed as seed, end, start.
                BigDecimal start = (BigDecimal) stack.pop();
                BigDecimal end = (BigDecimal) stack.pop();
                String seed = (String) stack.pop();
                double rand = (MD5.hashAsInt(seed) & 0xffffffffL) / (double) (Math.pow(2, 32) - 1);
                if (rand == 1.0) {
                    rand = 0.0;
                }
                // The range is half-open, [start, end), so a seed never falls into both [0, 0.5)
                // and [0.5, 1). For example, rand 0.5 lands only in the second.
                stack.push(rand >= start.doubleValue() && rand < end.doubleValue());
            }
        });

        this.parser.addOperator("flagValue", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser _Parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                String flagName = (String) stack.pop();
                String value = featureFlagsRepository.getValueForFeatureFlagByName(flagName, context, evaluationContext);
                // A null here means no flag is registered under the name or its value is null. The
                // experiment condition is tried next, and "false" is the last fallback, so a
                // string is always pushed.
                if (value == null) {
                    value = featureFlagsSetter.getExperimentValue(flagName, context, evaluationContext);
                    if (value == null) {
                        value = "false";
                    }
                }
                stack.push(value);
            }
        });

        this.parser.addOperator("isInTargetGroup", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser _Parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                String targetGroup = (String) stack.pop();

                TargetGroupModel targetGroupModel = targetGroupsRepository.getTargetGroupById(targetGroup);
                // An unknown group id evaluates to false instead of failing.
                if (targetGroupModel == null) {
                    stack.push(false);
                    return;
                }

                // The group's condition is evaluated recursively with the same parser and
                // contexts, so operators nested inside it see the same caller context.
                stack.push(_Parser.evaluateExpression(targetGroupModel.getCondition(), context, evaluationContext).boolValue());
            }
        });

        this.parser.addOperator("isTargetGroupPaired", new Parser.OperatorHandler() {
            @Override
            public void handle(Parser _Parser, Stack<Object> stack, Context context, EvaluationContext evaluationContext) {
                // Pushes whether the popped string is in the archiver's stored link list.
                String targetGroup = (String) stack.pop();
                stack.push(targetGroupLinkArchiver.isTargetGroupLinkPairedWith(targetGroup));
            }
        });
    }
}
