/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
 * here serves: only the members the app calls. Crashlytics sends crash reports to a service; this
 * stand-in keeps nothing and sends nothing, it writes each recorded exception to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        // Needs no FirebaseApp here, whereas the real getInstance throws IllegalStateException
        // when the default FirebaseApp was never initialized in the process.
        return INSTANCE;
    }

    /**
     * Logs a non-fatal exception.
     */
    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null throwable was passed to recordException. Ignoring.");
            return;
        }
        Log.e(TAG, "Non-fatal exception recorded", throwable);
    }
}
