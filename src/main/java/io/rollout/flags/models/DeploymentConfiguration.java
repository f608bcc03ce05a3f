/*
 * Immutable holder of one condition string, built by DeploymentConfigurationBuilder from the
 * experiment's "deploymentConfiguration" object.
 */
package io.rollout.flags.models;

/**
 * How an experiment is deployed: the roxx condition its flags evaluate.
 */
public class DeploymentConfiguration {
    private final String condition;

    public DeploymentConfiguration(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }
}
