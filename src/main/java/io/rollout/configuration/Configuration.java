/*
 * Read-only view of a parsed configuration, exposing its experiments and target groups as lists.
 */
package io.rollout.configuration;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.TargetGroupModel;

import java.util.List;

public interface Configuration {
    List<ExperimentModel> getExperiments();
    List<TargetGroupModel> getTargetGroups();
}
