/*
 * Static helpers that inflate a layout resource using the parent's context and layout params. The
 * two-argument form never attaches the view, which leaves attaching to the caller.
 */
package views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * Small view helpers.
 */
public final class ViewExtensions {

    private ViewExtensions() {
    }

    /**
     * Inflates a layout with this parent's layout params, without attaching it.
     */
    public static View inflate(ViewGroup parent, @LayoutRes int layoutRes) {
        return inflate(parent, layoutRes, false);
    }

    public static View inflate(ViewGroup parent, @LayoutRes int layoutRes, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, attachToRoot);
    }
}
