/*
 * Formats an error message with identifying details and writes it at error level to the SDK
 * logger.
 */
package io.rollout.reporting;

import io.rollout.client.Settings;
import io.rollout.configuration.BUID;
import io.rollout.logging.Logging;

import okhttp3.OkHttpClient;

/**
 * Reports internal SDK errors. The report goes to the SDK log with the identifiers an error
 * service would get (app key, BUID, SDK version); it is not sent anywhere.
 */
public class ErrorReporter {
    private final DeviceProperties deviceProperties;
    private final BUID buid;

    /**
     * The error-service client and settings are taken for the caller's sake but not used, since
     * nothing is sent.
     */
    public ErrorReporter(OkHttpClient httpClient, DeviceProperties deviceProperties, BUID buid, Settings settings) {
        this.deviceProperties = deviceProperties;
        this.buid = buid;
    }

    public void report(String message, Throwable error) {
        // Each %s uses the argument's string form, so buid appears through its toString and a null
        // value prints as "null"; message "x" with key k gives "x (app key k, buid" followed by
        // the other three values.
        String details = String.format("%s (app key %s, buid %s, lib %s, api %s)", message,
                deviceProperties.getRolloutKey(), buid, deviceProperties.getLibVersion(),
                deviceProperties.getApiVersion());
        Logging.getLogger().error(details, error);
    }
}
