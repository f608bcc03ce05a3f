/*
 * Immutable record of one remote variable's name, type and condition expression, built from JSON
 * and matched by name in the setter.
 */
package io.rollout.remoteconfiguration;

public class RemoteConfigurationModel {

    private String condition;
    private String name;
    private io.rollout.remoteconfiguration.RemoteConfigurationBase.Type type;

    public RemoteConfigurationModel(String name, io.rollout.remoteconfiguration.RemoteConfigurationBase.Type type, String condition) {
        this.name = name;
        this.type = type;
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }

    public String getName() {
        return name;
    }
}
