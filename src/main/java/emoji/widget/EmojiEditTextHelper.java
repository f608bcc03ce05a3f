/*
 * Adds emoji processing to an EditText: constructing the helper immediately installs a text
 * watcher and an emoji editable factory on the field, and the public methods forward to that
 * enabled helper. Key listeners and input connections passed in are not wrapped twice, and
 * enabling or disabling only toggles the watcher, which reprocesses the text when switched back
 * on.
 */
package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;

public final class EmojiEditTextHelper {
    private int maxCount = Integer.MAX_VALUE;
    private int count = 0;
    private final EditTextHelper delegate;

    static class EditTextHelper {
        EditTextHelper() {
        }

        boolean isEnabled() {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            throw null;
        }

        KeyListener wrapKeyListener(KeyListener keyListener) {
            throw null;
        }
    }

    public EmojiEditTextHelper(EditText editText, boolean skipCompatCheck) {
        Preconditions.checkNotNull(editText, "editText cannot be null");
        // Every helper built here installs its own watcher, so creating a second helper for the
        // same field adds a second watcher.
        this.delegate = new EnabledEditTextHelper(editText, skipCompatCheck);
    }

    private static class EnabledEditTextHelper extends EditTextHelper {
        private final EditText editText;
        private final EmojiTextWatcher watcher;

        EnabledEditTextHelper(EditText editText, boolean skipCompatCheck) {
            this.editText = editText;
            this.watcher = new EmojiTextWatcher(editText, skipCompatCheck);
            editText.addTextChangedListener(this.watcher);
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override // emoji.widget.EmojiEditTextHelper.EditTextHelper
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // Already wrapped listeners come back unchanged, null stays null and NumberKeyListener
            // instances are left unwrapped; any other listener gets one EmojiKeyListener around
            // it.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            }
            return new EmojiKeyListener(keyListener);
        }

        @Override // emoji.widget.EmojiEditTextHelper.EditTextHelper
        boolean isEnabled() {
            return this.watcher.isEnabled();
        }

        @Override // emoji.widget.EmojiEditTextHelper.EditTextHelper
        InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            // The instanceof check prevents nesting a second emoji connection around one already
            // wrapped.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }
            return new EmojiInputConnection(this.editText, inputConnection, editorInfo);
        }

        @Override // emoji.widget.EmojiEditTextHelper.EditTextHelper
        void setEnabled(boolean enabled) {
            // Only the watcher's flag changes here; the key listener and input connection wrappers
            // stay in place.
            this.watcher.setEnabled(enabled);
        }
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return this.delegate.wrapKeyListener(keyListener);
    }

    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        // A null connection returns null before the delegate is reached, so the delegate only ever
        // wraps a real connection.
        if (inputConnection == null) {
            return null;
        }
        return this.delegate.wrapInputConnection(inputConnection, editorInfo);
    }

    public void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }
}
