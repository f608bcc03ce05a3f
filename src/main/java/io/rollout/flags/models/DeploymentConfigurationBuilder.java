/*
 * Collects a condition through a chained setter and hands it to a new DeploymentConfiguration on
 * build.
 */
package io.rollout.flags.models;

public class DeploymentConfigurationBuilder {

    private String condition;

    public DeploymentConfiguration build() {
        // Passes null when withCondition was never called.
        return new DeploymentConfiguration(condition);
    }

    public DeploymentConfigurationBuilder withCondition(String condition) {
        this.condition = condition;
        return this;
    }

}
