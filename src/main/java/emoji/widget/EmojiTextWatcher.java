/*
 * Runs EmojiCompat over text as it is typed into an EditText. An insertion is processed at once in
 * load state 1; in states 0 and 3 one reusable RefreshTask is registered, and when initialisation
 * completes it reprocesses the whole field while keeping the selection. Disabling stops processing
 * and unregisters any pending task.
 */
package emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final boolean skipCompatCheck;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiCount = 0;
    private boolean enabled = true;
    private final EditText editText;
    private EmojiCompat.InitCallback pendingTask = null;

    private static class RefreshTask extends EmojiCompat.InitCallback {
        /**
         * Held weakly so a pending callback does not keep the field alive; a cleared reference
         * reaches reprocessEditText as null, which then does nothing.
         */
        private final Reference<EditText> editTextRef;

        @Override // androidx.emoji2.text.EmojiCompat.InitCallback
        public void onInitialized() {
            super.onInitialized();
            // Passes load state 1 explicitly, the only value reprocessEditText acts on.
            EmojiTextWatcher.reprocessEditText(this.editTextRef.get(), 1);
        }

        RefreshTask(EditText editText) {
            this.editTextRef = new WeakReference(editText);
        }
    }

    EmojiTextWatcher(EditText editText, boolean skipCompatCheck) {
        this.editText = editText;
        this.skipCompatCheck = skipCompatCheck;
    }

    static void reprocessEditText(EditText editText, int loadState) {
        if (loadState != 1) {
            return;
        }
        if (editText != null && editText.isAttachedToWindow()) {
            Editable text = editText.getEditableText();
            // Selection is read before processing the whole text and restored through
            // EmojiInputFilter.updateSelection afterward.
            int selectionStart = Selection.getSelectionStart(text);
            int selectionEnd = Selection.getSelectionEnd(text);
            EmojiCompat.get().process(text);
            EmojiInputFilter.updateSelection(text, selectionStart, selectionEnd);
        }
    }

    private EmojiCompat.InitCallback getOrCreateTask() {
        if (this.pendingTask == null) {
            // Created lazily and kept, so every registration and the unregister in setEnabled use
            // the same callback object.
            this.pendingTask = new RefreshTask(this.editText);
        }
        return this.pendingTask;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        // Repeating the current value does nothing; a change unregisters the pending task, and
        // turning on reprocesses the whole field when the load state is 1.
        if (this.enabled != enabled) {
            if (this.pendingTask != null) {
                EmojiCompat.get().unregisterInitCallback(this.pendingTask);
            }
            this.enabled = enabled;
            if (enabled) {
                reprocessEditText(this.editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    private boolean shouldSkipProcessing() {
        // Skips when disabled, or when EmojiCompat is not configured unless skipCompatCheck was
        // set.
        return !this.enabled || (!this.skipCompatCheck && !EmojiCompat.isConfigured());
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Returns early in layout-editor preview, when skipped, when more characters were removed
        // than inserted, or when the text cannot carry spans; replacing 2 characters with 1 gives
        // before 2 > count 1.
        if (this.editText.isInEditMode() || shouldSkipProcessing() || before > count || !(charSequence instanceof Spannable)) {
            return;
        }
        int loadState = EmojiCompat.get().getLoadState();
        if (loadState != 0) {
            if (loadState != 1) {
                // Any load state other than 0, 1 or 3 returns without processing or registering.
                if (loadState != 3) {
                    return;
                }
            } else {
                // Only the inserted range is processed: start 5 with count 3 covers offsets 5 to
                // 8.
                EmojiCompat.get().process((Spannable) charSequence, start, start + count, this.maxEmojiCount, this.emojiCount);
                return;
            }
        }
        // not loaded yet: process once initialisation finishes
        EmojiCompat.get().registerInitCallback(getOrCreateTask());
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }
}
