/*
 * Attaches the parser, an experiment condition and a private impression pubsub to flags, and keeps
 * a map from flag name to the experiment that lists it. setForExperiments rebuilds that map, gives
 * each registered flag in an experiment its deployment condition and gives all others an empty
 * condition. Flags registered later get their condition from the flag-added listener. Events
 * published under "flagImpression" on the private pubsub are tagged with the matching experiment
 * before reaching the notifier.
 */
package io.rollout.flags;

import io.rollout.client.ImpressionNotifier;
import io.rollout.context.Context;
import io.rollout.events.Pubsub;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.FeatureFlagModel;
import io.rollout.models.Experiment;
import io.rollout.roxx.EvaluationContext;
import io.rollout.roxx.Parser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureFlagsSetter {
    /**
     * Replaced as a whole by setForExperiments and never changed in place within this class.
     */
    private ConcurrentHashMap<String, ExperimentModel> experimentsByFlagName = new ConcurrentHashMap<String, ExperimentModel>();
    
    private final Parser parser;
    private final FeatureFlagsRepository flagsRepository;
    private final Pubsub<ImpressionEvent> impressionPubsub;

    private static ConcurrentHashMap<String, ExperimentModel> mapFlagsToExperiments(
            List<ExperimentModel> experiments) {
        final ConcurrentHashMap<String, ExperimentModel> mapping = new ConcurrentHashMap<String, ExperimentModel>();
        for (ExperimentModel experiment : experiments) {
            // A flag listed in several experiments maps to the last one, because later puts
            // overwrite earlier ones.
            for (FeatureFlagModel flag : experiment.getFeatureFlags()) {
                mapping.put(flag.getName(), experiment);
            }
        }
        return mapping;
    }

    private void clearConditionsExcept(List<String> flagNames) {
        Enumeration<String> flagNamesEnumerator = flagsRepository.getAllFlags().keys();
        // Walks the repository's live key set. The null check covers a flag that disappears
        // between listing its key and looking it up.
        while (flagNamesEnumerator.hasMoreElements()) {
            String flag = flagNamesEnumerator.nextElement();
            RoxStringBase f = flagsRepository.getFeatureFlagByName(flag);
            if (!flagNames.contains(flag) && f != null) {
                configureFlag(f, Optional.<String>empty());
            }
        }
    }
    
    /**
     * All three setters run on every call, so a flag always ends up with this setter's parser and
     * impression pubsub, even when only its condition changes.
     */
    private void configureFlag(RoxStringBase flag, Optional<String> condition) {
        flag.setParser(this.parser);
        flag.setCondition(condition);
        flag.setPubsub(this.impressionPubsub);
    }
    
    public FeatureFlagsSetter(FeatureFlagsRepository flags, final Parser parser, Pubsub<RoxStringBase> pubsub, final ImpressionNotifier impressionNotifier) {
        this.parser = parser;
        this.flagsRepository = flags;

        // Flags registered after setForExperiments get their condition here. Until experiments are
        // set the map is empty, so new flags get an empty condition.
        pubsub.addListener("io.rollout.flags.flagAddedEvent", new Pubsub.Listener<RoxStringBase>() {
            @Override
            public void onEventReceived(String eventName, RoxStringBase flag) {
                
                Optional<String> experimentConditionOptional = (experimentsByFlagName != null && experimentsByFlagName.get(flag.getName()) != null) 
                        ?  Optional.of(experimentsByFlagName.get(flag.getName()).getDeploymentConfiguration().getCondition()) 
                        : Optional.<String>empty();
                        
                        
                configureFlag(flag, experimentConditionOptional);
            }
        });

        // This setter owns the impression pubsub and hands it to every flag it configures.
        this.impressionPubsub = new Pubsub<ImpressionEvent>();      
        impressionPubsub.addListener("flagImpression", new Pubsub.Listener<ImpressionEvent>() {
            @Override
            public void onEventReceived(String eventName, ImpressionEvent event) {
                // Without a notifier, impressions are dropped.
                if (impressionNotifier == null) {
                    return;
                }
                
                ExperimentModel experiment = null;
                Experiment implExperiment = null;
                // For a flag covered by an experiment, the event is marked as targeting and gets
                // an Experiment copy with its own label set. Otherwise the notifier receives null
                // for both experiment arguments.
                if (experimentsByFlagName.containsKey(event.getName())) {
                    experiment = experimentsByFlagName.get(event.getName());
                    
                    implExperiment = new Experiment(
                                    experiment.getName(),
                                    experiment.getId(),
                                    experiment.isArchived(), 
                                    new HashSet<String>(experiment.getLabels()));
                    
                    event.setTargeting(true);
                }
                                
                impressionNotifier.onImpression(event, implExperiment, experiment);
            }
        });
    }

    /**
     * Evaluates the experiment's deployment condition directly, without any flag object. It
     * returns null when the name has no experiment, and flagValue then falls back to "false".
     */
    public String getExperimentValue(String flagName, Context context, EvaluationContext evaluationContext) {
        if (experimentsByFlagName == null || experimentsByFlagName.get(flagName) == null) {
            return null;
        }

        final String condition = experimentsByFlagName.get(flagName).getDeploymentConfiguration().getCondition();
        return this.parser.evaluateExpression(condition, context, evaluationContext).stringValue();
    }

    public void setForExperiments(List<ExperimentModel> experiments) {

        final List<String> flagNamesNotCleared = new ArrayList<String>();

        // The new mapping is in place before any flag is configured, so the flag-added listener
        // and getExperimentValue see the new experiments.
        this.experimentsByFlagName = mapFlagsToExperiments(experiments);
        // this will add conditions according to the experiment
        Enumeration<String> flagNames = experimentsByFlagName.keys();
        while (flagNames.hasMoreElements()) {
            String flagName = flagNames.nextElement();
            RoxStringBase flag = flagsRepository.getFeatureFlagByName(flagName);

            if (flag != null) {
                // Only flags that are already registered are configured here; the rest get their
                // condition later through the flag-added listener.
                configureFlag(flag, Optional.of(experimentsByFlagName.get(flagName).getDeploymentConfiguration().getCondition()));
                flagNamesNotCleared.add(flagName);
            }

        }

        // Clearing runs last, so flags that were in an earlier experiment but not in these lose
        // their old condition.
        clearConditionsExcept(flagNamesNotCleared);
    }

}
