/*
 * Re-exports the generated styleable array so views can pass it to obtainStyledAttributes. Indices
 * into it follow the generated resources.
 */
package app.ui.styles;

import com.zopim.android.R;

/**
 * Styleable attribute sets read by custom views.
 */
public final class StyleableAttrs {

    /**
     * Attributes of SoundPreference (icon, enabled, textColor, entries, entryValues).
     */
    public static final int[] soundPreferenceAttrs = R.styleable.SoundPreference;

    private StyleableAttrs() {
    }
}
