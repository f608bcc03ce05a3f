/*
 * Exposes the primary and accent color resource IDs as constants.
 */
package res.ids;

import com.zopim.android.R;

public final class ColorIds {
    public static final int primary = R.color.primary;

    public static final int accent = R.color.accent;
}
