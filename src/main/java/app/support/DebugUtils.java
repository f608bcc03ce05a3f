package app.support;

import android.content.Context;

public final class DebugUtils {
    public static final boolean isDebuggable(Context context)
    {
        // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE.
        return (2 & context.getApplicationInfo().flags) != 0;
    }
}
