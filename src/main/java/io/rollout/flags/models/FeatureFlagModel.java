/*
 * Immutable holder of a single flag name; equality is identity, since no equals is defined.
 */
package io.rollout.flags.models;

/**
 * A flag named by an experiment of the configuration.
 */
public class FeatureFlagModel {
    private final String name;

    public FeatureFlagModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
