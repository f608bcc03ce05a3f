/*
 * Wraps another impression notifier and, before forwarding each impression, may report it as an
 * analytics event. Reporting happens only when the impression carries an experiment, the internal
 * analytics flag is enabled and analytics were not disabled at construction. The distinct id comes
 * from the experiment's stickiness custom property if one exists, else from the device distinct-id
 * custom property, else from the device properties. Any exception while reporting is logged and
 * swallowed, so the wrapped notifier is still called.
 */
package io.rollout.client;

import io.rollout.analytics.Analytics;
import io.rollout.analytics.ImpressionEvent;
import io.rollout.flags.Impression;
import io.rollout.flags.InternalFlags;
import io.rollout.logging.Logging;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.reporting.DeviceProperties;

import java.util.Date;

public class MergedImpressionNotifier implements ImpressionNotifier {

    /**
     * Name of the internal flag that gates reporting; being protected and non-final, it can be
     * reassigned from the package or by subclasses.
     */
    protected static String ANALYTICS_FLAG = "rox.internal.analytics";
    private ImpressionNotifier impressionNotifier;
    private DeviceProperties deviceProperties;
    private Analytics analytics;
    private InternalFlags internalFlags;
    private boolean analyticsDisabled;
    private CustomPropertiesRepository customPropertiesRepository;

    public MergedImpressionNotifier(ImpressionNotifier impressionNotifier, DeviceProperties deviceProperties, Analytics analytics, InternalFlags internalFlags, boolean analyticsDisabled, CustomPropertiesRepository customPropertiesRepository) {
        this.impressionNotifier = impressionNotifier;
        this.deviceProperties = deviceProperties;
        this.analytics = analytics;
        this.internalFlags = internalFlags;
        this.analyticsDisabled = analyticsDisabled;
        this.customPropertiesRepository = customPropertiesRepository;
    }

    @Override
    public void onImpression(Impression impression) {
        try {
            Logging.getLogger().debug("Received analytics impression for flag " + impression.getValue().getName());
            if (impression.getExperiment() != null && internalFlags.isEnabled(ANALYTICS_FLAG) && !analyticsDisabled) {
                Logging.getLogger().debug("Sending analytics impression for flag " + impression.getValue().getName());
                // Fallback identity: the custom property named "rox." followed by the string form
                // of the DISTINCT_ID property type.
                CustomProperty distinctId = customPropertiesRepository.getCustomPropertyByName("rox." + DeviceProperties.PropertyType.DISTINCT_ID.toString());
                // A property named by the experiment's stickiness setting, when it exists,
                // replaces that fallback.
                CustomProperty userIdCustomProperty = customPropertiesRepository.getCustomPropertyByName(impression.getExperimentModel().getStickinessProperty());
                if (userIdCustomProperty != null) {
                    distinctId = userIdCustomProperty;
                }

                Object distinctIdValue = distinctId != null ? distinctId.getValue(impression.getContext()) : null;
                // Only a String property value is used; a non-String value, a null value or no
                // property at all falls back to the device's distinct id.
                String distinctIdString = distinctIdValue != null &&
                        distinctIdValue instanceof String ? ((String) distinctIdValue) : deviceProperties.getDistinctId();

                // When the system property rox.analytics.ms is set, it replaces the current
                // wall-clock time; a non-numeric value throws NumberFormatException, which the
                // catch below logs, and nothing is reported.
                String timestampMsString = System.getProperty("rox.analytics.ms");
                long timestamp = new Date().getTime();
                if (timestampMsString != null) {
                    timestamp = new Long(timestampMsString).longValue();
                }
                // The experiment version is always sent as "0"; the flag name and value come from
                // the impression's reporting value.
                ImpressionEvent impressionEvent = new ImpressionEvent.Builder()
                        .withDistinctId(distinctIdString)
                        .withExperimentId(impression.getExperiment().getIdentifier())
                        .withExperimentVersion("0")
                        .withFlag(impression.getValue().getName())
                        .withTime(timestamp)
                        .withValue(impression.getValue().getValue())
                        .build();
                analytics.report(impressionEvent);
            }
        } catch (Exception ex) {
            Logging.getLogger().error("Error while reporting analytics", ex);
        }
        // Runs whether reporting succeeded, failed or was skipped; with a null wrapped notifier
        // this class only reports.
        if (impressionNotifier != null) {
            impressionNotifier.onImpression(impression);
        }
    }
}
