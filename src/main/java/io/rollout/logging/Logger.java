/*
 * Three levels, each with and without a throwable; Logging.getLogger() returns the sink that SDK
 * code writes to.
 */
package io.rollout.logging;

/**
 * Log sink of the SDK (AndroidLogger on Android).
 */
public interface Logger {
    void debug(String message);

    void debug(String message, Throwable throwable);

    void warn(String message);

    void warn(String message, Throwable throwable);

    void error(String message);

    void error(String message, Throwable throwable);
}
