/*
 * Records one flag evaluation: the reported name and value, the experiment it belonged to and the
 * context it was evaluated in. The experiment may be null, as in the impressions BaseVariant
 * publishes. The three-argument constructor leaves the experiment model null; only the
 * four-argument form sets it, and MergedImpressionNotifier reads it for the stickiness property
 * when an experiment is present.
 */
package io.rollout.flags;

import io.rollout.context.Context;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.models.Experiment;
import io.rollout.models.ReportingValue;

public class Impression {
    private final ReportingValue value;
    private final Experiment experiment;
    private final Context context;
    private ExperimentModel experimentModel;

    public Impression(ReportingValue value, Experiment experiment, Context context) {
        this(value, experiment, context, null);
    }

    public Impression(ReportingValue value, Experiment experiment, Context context, ExperimentModel experimentModel) {
        this.value = value;
        this.experiment = experiment;
        this.context = context;
        this.experimentModel = experimentModel;
    }

    public Context getContext() {
        return context;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public ExperimentModel getExperimentModel() {
        return experimentModel;
    }

    public ReportingValue getValue() {
        return value;
    }
}
