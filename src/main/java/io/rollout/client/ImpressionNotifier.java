/*
 * Callback invoked for each flag impression, with the experiment and its model when one applies.
 */
package io.rollout.client;

import io.rollout.flags.ImpressionEvent;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.models.Experiment;

public interface ImpressionNotifier {
    void onImpression(ImpressionEvent event, Experiment experiment, ExperimentModel experimentModel);
}
