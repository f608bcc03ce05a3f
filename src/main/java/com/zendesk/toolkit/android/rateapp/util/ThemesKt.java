/*
 * Looks up a theme attribute in a context's current theme and returns its raw data, or 0 for a
 * null context.
 */
package com.zendesk.toolkit.android.rateapp.util;

import android.content.Context;
import android.util.TypedValue;

public final class ThemesKt {

    public static final int getStyleResFromAttr(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        // With resolveRefs false, a reference attribute yields the referenced resource id itself
        // rather than following it.
        context.getTheme().resolveAttribute(attr, typedValue, false);
        return typedValue.data;
    }
}
