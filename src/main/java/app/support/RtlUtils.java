package app.support;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.zopim.android.R;

/**
 * Utility methods to deal with RTL language.
 */
public class RtlUtils {
    /**
     * Stays false until init() is called.
     */
    static boolean rtl = false;

    public static boolean isRtl() {
        return rtl;
    }

    /**
     * Reads from the resources whether the current language is right to left.
     */
    public static void init(Context context) {
        // Reads a resource flag that is "y" for right-to-left locales; any other value means left
        // to right.
        rtl = context.getString(R.string.rtl).equals("y");
    }

    /**
     * No-op watcher so callers override only the callbacks they need.
     */
    public static class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
