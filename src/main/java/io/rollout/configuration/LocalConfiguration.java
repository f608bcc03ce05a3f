/*
 * Holds the experiments, target groups and signature date produced by ConfigurationBuilder, and
 * exposes the two lists through the Configuration interface. The lists are stored and returned as
 * given, so they are the same list objects the builder keeps in its own fields.
 */
package io.rollout.configuration;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.TargetGroupModel;

import java.util.Date;
import java.util.List;

public class LocalConfiguration implements Configuration {
    private List<ExperimentModel> experiments;
    private List<TargetGroupModel> targetGroups;
    /**
     * Kept alongside the lists but not exposed by any getter in this class.
     */
    private Date signatureDate;

    public LocalConfiguration(List<ExperimentModel> experiments, List<TargetGroupModel> targetGroups, Date signatureDate) {
        this.experiments = experiments;
        this.targetGroups = targetGroups;
        this.signatureDate = signatureDate;
    }

    @Override
    public List<ExperimentModel> getExperiments() {
        return experiments;
    }

    @Override
    public List<TargetGroupModel> getTargetGroups() {
        return targetGroups;
    }
}
