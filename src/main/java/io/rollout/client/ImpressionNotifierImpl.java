/*
 * Turns flag impressions into analytics impression events. The user id comes from a stickiness
 * custom property, either the experiment's own or the default distinct-id property, with the
 * device distinct id as fallback. The time comes from the clock or a system-property override.
 * Nothing is sent when analytics is absent or the internal ANALYTICS flag is off.
 */
package io.rollout.client;

import io.rollout.analytics.Analytics;
import io.rollout.exceptions.UserSpaceUnhandledErrorInvoker;
import io.rollout.flags.ImpressionEvent;
import io.rollout.flags.InternalFlags;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.logging.Logging;
import io.rollout.models.Experiment;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.reporting.DeviceProperties;

import java.util.Date;

public class ImpressionNotifierImpl implements ImpressionNotifier {

    private final DeviceProperties deviceProperties;
    private final Analytics analytics;
    private final InternalFlags internalFlags;
    private final CustomPropertiesRepository customPropertiesRepository;
    private final UserSpaceUnhandledErrorInvoker errorInvoker;

    public ImpressionNotifierImpl(ImpressionHandler impressionHandler, DeviceProperties deviceProperties,
                                  Analytics analytics, InternalFlags internalFlags,
                                  CustomPropertiesRepository customPropertiesRepository,
                                  UserSpaceUnhandledErrorInvoker errorInvoker) {
        this.deviceProperties = deviceProperties;
        this.analytics = analytics;
        this.internalFlags = internalFlags;
        this.customPropertiesRepository = customPropertiesRepository;
        this.errorInvoker = errorInvoker;

    }

    /**
     * Does nothing when analytics is null; all failures inside are caught and logged, so an
     * impression never throws back into flag evaluation.
     */
    @Override
    public void onImpression(ImpressionEvent impression, Experiment experiment, ExperimentModel experimentModel) {
        // report analytics
        if (analytics != null) {
            try {
                Logging.getLogger().debug("Received analytics impression for flag " + impression.getName());
                if (internalFlags.isEnabled(InternalFlags.InternalFlagNames.ANALYTICS)) {
                    Logging.getLogger().debug("Sending analytics impression for flag " + impression.getName());

                    // The default stickiness property is named rox. followed by the DISTINCT_ID
                    // property type's string form.
                    CustomProperty stickinessProperty = customPropertiesRepository
                            .getCustomPropertyByName("rox." + DeviceProperties.PropertyType.DISTINCT_ID.toString());

                    CustomProperty experimentStickinessProperty = null;
                    // An experiment's stickiness property replaces the default only if a property
                    // with that name is registered.
                    if (experimentModel != null) {
                        experimentStickinessProperty = customPropertiesRepository.getCustomPropertyByName(experimentModel.getStickinessProperty());
                    }

                    if (experimentStickinessProperty != null)
                        stickinessProperty = experimentStickinessProperty;

                    Object stickinessValueObj = stickinessProperty != null ? stickinessProperty.getValue(impression.getContext()) : null;

                    String uid;
                    // Any non-String value, including null, falls back to the device distinct id;
                    // e.g. an Integer-valued property yields the distinct id.
                    if (stickinessValueObj instanceof String) {
                        uid = (String) stickinessValueObj;
                    } else {
                        uid = deviceProperties.getDistinctId();
                    }

                    // A rox.analytics.ms system property fixes the event time in milliseconds;
                    // e.g. 1000 reports time 1000. A non-numeric value throws, and the catch below
                    // then drops the impression.
                    final String analyticsTimeOverrideMsStr = System.getProperty("rox.analytics.ms");
                    final long analyticsTimeOverrideMs;
                    final long systemTimeMs = new Date().getTime();
                    if (analyticsTimeOverrideMsStr != null) {
                        analyticsTimeOverrideMs = new Long(analyticsTimeOverrideMsStr);
                    } else {
                        analyticsTimeOverrideMs = systemTimeMs;
                    }

                    io.rollout.analytics.ImpressionEvent analyticsImpressionEvent = new io.rollout.analytics.ImpressionEvent.Builder()
                            .withDistinctId(uid)
                            .withFlag(impression.getName())
                            .withTime(analyticsTimeOverrideMs)
                            .withValue(impression.getValue())
                            .build();

                    analytics.report(analyticsImpressionEvent);

                }
            } catch (Exception ex) {
                // Catches Exception only; an Error still propagates to the caller.
                Logging.getLogger().error("Error while reporting analytics", ex);
            }
        }
    }
}
