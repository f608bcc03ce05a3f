/*
 * Holder filled by ExperimentModelBuilder from one "experiments" entry; it only stores what it is
 * given and does no checking of its own.
 */
package io.rollout.flags.models;

import java.util.List;

/**
 * An experiment of the fetched configuration: the flags it drives and their deployment condition.
 */
public class ExperimentModel {
    private final String id;
    private final String name;
    private final boolean archived;
    /**
     * Stored as given, not copied, so later changes to the passed list show here; the builder
     * always passes a list, which is empty when there are no labels.
     */
    private final List<String> labels;
    /**
     * Null when the entry has no stickinessProperty.
     */
    private final String stickinessProperty;
    private final DeploymentConfiguration deploymentConfiguration;
    /**
     * Each model holds just a flag name; the experiment's deployment condition applies to all of
     * them.
     */
    private final List<FeatureFlagModel> featureFlags;

    public ExperimentModel(String id, String name, boolean archived, List<String> labels, String stickinessProperty,
                           DeploymentConfiguration deploymentConfiguration, List<FeatureFlagModel> featureFlags) {
        this.id = id;
        this.name = name;
        this.archived = archived;
        this.labels = labels;
        this.stickinessProperty = stickinessProperty;
        this.deploymentConfiguration = deploymentConfiguration;
        this.featureFlags = featureFlags;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isArchived() {
        return archived;
    }

    public List<String> getLabels() {
        return labels;
    }

    public String getStickinessProperty() {
        return stickinessProperty;
    }

    public DeploymentConfiguration getDeploymentConfiguration() {
        return deploymentConfiguration;
    }

    public List<FeatureFlagModel> getFeatureFlags() {
        return featureFlags;
    }
}
