/*
 * Adds emoji rendering to a TextView by keeping an emoji input filter in its filter array and an
 * emoji transformation around its transformation method while enabled, and removing both when
 * disabled. The constructor picks the delegate once: with skipCompatCheck the view is handled
 * directly, otherwise each call first checks whether EmojiCompat is configured and leaves the view
 * untouched until it is. The public methods only forward to the chosen delegate.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewHelper {
    private final TextViewHelper delegate;

    public EmojiTextViewHelper(TextView textView, boolean skipCompatCheck) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // Without skipCompatCheck, the compat delegate wraps an enabled helper and checks
        // EmojiCompat.isConfigured on every call rather than once here.
        if (!skipCompatCheck) {
            this.delegate = new CompatTextViewHelper(textView);
        } else {
            this.delegate = new EnabledTextViewHelper(textView);
        }
    }

    static class TextViewHelper {
        TextViewHelper() {
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }

        void refreshTransformation(boolean refresh) {
            throw null;
        }

        InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
            throw null;
        }
    }

    private static class EnabledTextViewHelper extends TextViewHelper {
        /**
         * Starts true; every wrap call reads it to decide between adding and removing emoji
         * handling.
         */
        private boolean enabled;
        private final EmojiInputFilter inputFilter;
        private final TextView textView;

        EnabledTextViewHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            // One filter instance per helper; addEmojiFilter detects it by identity, so this same
            // object must be the one placed in the array.
            this.inputFilter = new EmojiInputFilter(textView);
        }

        /**
         * Changes the flag without touching the view, so filters and transformation are brought in
         * line only by a later wrap or refresh call.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        private SparseArray<InputFilter> collectEmojiFilters(InputFilter[] inputFilterArr) {
            // Keys are array indices, so removal can test each position; for [A, E, B] with E an
            // emoji filter the result maps 1 to E.
            SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                // Matches any EmojiInputFilter, not only this helper's own, so removal strips all
                // of them.
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray<InputFilter> collectEmojiFilters = collectEmojiFilters(inputFilterArr);
            if (collectEmojiFilters.size() == 0) {
                // With no emoji filters the caller's array is returned as is, not copied.
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - collectEmojiFilters.size()];
            int out = 0;
            for (int i = 0; i < length; i++) {
                // Copies only positions absent from the map: [A, E, B] yields a new array [A, B]
                // of length 3 - 1 = 2.
                if (collectEmojiFilters.indexOfKey(i) < 0) {
                    inputFilterArr2[out] = inputFilterArr[i];
                    out++;
                }
            }
            return inputFilterArr2;
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        public boolean isEnabled() {
            return this.enabled;
        }

        private InputFilter[] addEmojiFilter(InputFilter[] inputFilterArr) {
            int length = inputFilterArr.length;
            for (int i = 0; i < length; i++) {
                // Compared by identity with this helper's filter, so a different EmojiInputFilter
                // instance already present does not stop another being appended.
                if (inputFilterArr[i] == this.inputFilter) {
                    return inputFilterArr;
                }
            }
            // Appends at the end without changing the order of existing filters: [A, B] becomes
            // [A, B, F] with F this helper's filter.
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length + 1];
            System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, length);
            inputFilterArr2[length] = this.inputFilter;
            return inputFilterArr2;
        }

        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // Restores the method the emoji wrapper was built around; anything else is
                // returned unchanged.
                return ((EmojiTransformationMethod) transformationMethod).getOriginalMethod();
            }
            return transformationMethod;
        }

        void updateTransformationMethod() {
            // Reads the view's current method and sets it back wrapped or unwrapped according to
            // the flag.
            this.textView.setTransformationMethod(wrapTransformationMethod(this.textView.getTransformationMethod()));
        }

        private TransformationMethod wrapWithEmojiTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            // Password transformations are left unwrapped; a null method fails both instanceof
            // checks and is wrapped like any other.
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationMethod(transformationMethod);
        }

        void setEnabled(boolean enabled) {
            // The flag is set first because both updateTransformationMethod and applyFilters read
            // it through the wrap methods.
            this.enabled = enabled;
            updateTransformationMethod();
            applyFilters();
        }

        private void applyFilters() {
            // setFilters receives a new array only when a filter is added or removed; otherwise
            // the same array goes back.
            this.textView.setFilters(wrapFilters(this.textView.getFilters()));
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
            if (!this.enabled) {
                return removeEmojiFilters(inputFilterArr);
            }
            return addEmojiFilter(inputFilterArr);
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (this.enabled) {
                return wrapWithEmojiTransformation(transformationMethod);
            }
            return unwrapTransformationMethod(transformationMethod);
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        void refreshTransformation(boolean refresh) {
            // False leaves the view untouched; true re-applies the wrap to the view's current
            // method.
            if (refresh) {
                updateTransformationMethod();
            }
        }
    }

    private static class CompatTextViewHelper extends TextViewHelper {
        private final EnabledTextViewHelper enabledDelegate;

        CompatTextViewHelper(TextView textView) {
            this.enabledDelegate = new EnabledTextViewHelper(textView);
        }

        private boolean isEmojiCompatNotReady() {
            // Checked on every call, so the helper starts changing the view as soon as EmojiCompat
            // becomes configured.
            return !EmojiCompat.isConfigured();
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        void setEnabled(boolean enabled) {
            if (isEmojiCompatNotReady()) {
                // Before configuration only the flag is stored, so the wanted state is kept and
                // the view follows on later wrap or refresh calls once configured.
                this.enabledDelegate.setEnabledFlag(enabled);
            } else {
                this.enabledDelegate.setEnabled(enabled);
            }
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        public boolean isEnabled() {
            // Reports the stored flag whether or not EmojiCompat is configured.
            return this.enabledDelegate.isEnabled();
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            if (isEmojiCompatNotReady()) {
                // Until configured, the method passes through unchanged, neither wrapped nor
                // unwrapped; filters below are treated the same way.
                return transformationMethod;
            }
            return this.enabledDelegate.wrapTransformationMethod(transformationMethod);
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        void refreshTransformation(boolean refresh) {
            if (isEmojiCompatNotReady()) {
                return;
            }
            this.enabledDelegate.refreshTransformation(refresh);
        }

        @Override // emoji.widget.EmojiTextViewHelper.TextViewHelper
        InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
            if (isEmojiCompatNotReady()) {
                return inputFilterArr;
            }
            return this.enabledDelegate.wrapFilters(inputFilterArr);
        }
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return this.delegate.wrapTransformationMethod(transformationMethod);
    }

    public void refreshTransformation(boolean refresh) {
        this.delegate.refreshTransformation(refresh);
    }

    public InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
        return this.delegate.wrapFilters(inputFilterArr);
    }
}
