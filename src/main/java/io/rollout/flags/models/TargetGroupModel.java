/*
 * Immutable pair of id and condition with no checks; TargetGroupModelBuilder supplies both and
 * requires each to be present.
 */
package io.rollout.flags.models;

/**
 * A target group of the configuration: an id and the roxx condition that decides membership.
 */
public class TargetGroupModel {
    private final String id;
    private final String condition;

    public TargetGroupModel(String id, String condition) {
        this.id = id;
        this.condition = condition;
    }

    public String getId() {
        return id;
    }

    public String getCondition() {
        return condition;
    }
}
