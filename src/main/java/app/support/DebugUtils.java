/*
 * Reports whether the app is marked debuggable by testing the FLAG_DEBUGGABLE bit in its
 * ApplicationInfo flags.
 */
package app.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DebugUtils {
    public static final boolean isDebuggable(Context context)
    {
        return (ApplicationInfo.FLAG_DEBUGGABLE & context.getApplicationInfo().flags) != 0;
    }
}
