/*
 * Sends SDK log messages to Android's Log under the tag io.rollout, filtered by the verbose level
 * given at construction. Errors are always written. Warnings and debug messages are written only
 * at the debug level and dropped at any other level.
 */
package io.rollout.android;

import android.util.Log;

import io.rollout.android.client.RoxOptions;
import io.rollout.logging.Logger;

public class AndroidLogger implements Logger {

    private static final String LOGGER_NAME = "io.rollout";
    private final RoxOptions.VerboseLevel verboseLevel;

    @Override
    public void warn(String message) {
        if (isDebugLevel()) {
            Log.w(LOGGER_NAME, message);
        }
    }

    @Override
    public void error(String message) {
        Log.e(LOGGER_NAME, message);
    }

    @Override
    public void debug(String message) {
        if (isDebugLevel()) {
            Log.d(LOGGER_NAME, message);
        }
    }

    public AndroidLogger(RoxOptions.VerboseLevel verboseLevel) {
        this.verboseLevel = verboseLevel;
    }

    @Override
    public final void error(String message, Throwable throwable) {
        Log.e(LOGGER_NAME, message, throwable);
    }

    @Override
    public void debug(String message, Throwable throwable) {
        if (isDebugLevel()) {
            Log.d(LOGGER_NAME, message, throwable);
        }
    }

    @Override
    public void warn(String message, Throwable throwable) {
        if (isDebugLevel()) {
            Log.w(LOGGER_NAME, message, throwable);
        }
    }

    /**
     * Only VERBOSE_LEVEL_DEBUG counts as debug, so a null level behaves like any quieter level.
     */
    public boolean isDebugLevel() {
        return verboseLevel == RoxOptions.VerboseLevel.VERBOSE_LEVEL_DEBUG;
    }

}
