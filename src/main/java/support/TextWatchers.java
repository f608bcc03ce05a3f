/*
 * Static holder for TextWatcher helpers; the private constructor prevents instances. An anonymous
 * subclass of EmptyTextWatcher can override only afterTextChanged while the other callbacks stay
 * no-ops.
 */
package support;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher helpers.
 */
public final class TextWatchers {

    private TextWatchers() {
    }

    /**
     * A TextWatcher whose callbacks do nothing, so a subclass overrides only the one it needs.
     */
    public static class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
