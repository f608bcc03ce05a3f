/* Stand-in for the maker's java-common logger (com.zendesk.logger), which no registry here
 * serves: static logging that goes to android.util.Log only after setLoggable(true). */
package com.zendesk.logger;

import android.util.Log;

public final class Logger {

    private static volatile boolean loggable;

    private Logger() {
    }

    public static void setLoggable(boolean enabled) {
        loggable = enabled;
    }

    public static void d(String tag, String message) {
        if (loggable) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (loggable) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (loggable) {
            Log.e(tag, String.valueOf(message), throwable);
        }
    }
}
