/*
 * Exposes the theme style resource ID as a constant for callers.
 */
package res.ids;

import com.zopim.android.R;

public final class StyleIds {
    public static final int theme = R.style.theme;
}
