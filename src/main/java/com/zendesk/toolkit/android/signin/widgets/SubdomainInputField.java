/*
 * A compound LinearLayout that inflates a layout holding an edit field, an underline, an error
 * text and a suffix text, and forwards most setters to the edit field. When XML attributes are
 * given, init applies hint, maxLength, inputType and ems, and then wires the suffix and hint to
 * react to typing and records the colors used later. getInputSubdomain joins the typed text with
 * the suffix text unless the text already has a dot. Showing an error recolors the underline and
 * reads the message aloud, and hiding it restores the recorded color. Saved state wraps the
 * parent's state and the typed text in one Bundle.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.toolkit.android.signin.R;
import com.zendesk.util.StringUtils;

import rx.functions.Action1;

import rx.Observable;
import rx.Subscription;

import com.jakewharton.rxbinding.widget.RxTextView;

public class SubdomainInputField extends LinearLayout {

    /**
     * Sentinel default for both ems and inputType: when a lookup returns -1, the attribute is
     * treated as absent and the edit field keeps its own value.
     */
    private static final int INVALID_INPUT_TYPE = -1;

    private static final String KEY_PARENT_STATE = "keyParentState";

    private static final String KEY_FIELD_VALUE = "keyFieldValue";

    private EditText editText;

    private View underline;

    /**
     * Background color of the underline, recorded in initSubdomainInteractions so that
     * hideErrorMessage can undo the error color.
     */
    private int underlineColor;

    private TextView errorMessageView;

    private TextView subdomainSuffix;

    /**
     * Theme primary color, applied to the suffix by highlightSubdomainSuffix(true).
     */
    private int primaryColor;

    /**
     * Suffix text color captured before any highlighting, so highlightSubdomainSuffix(false) can
     * return to it.
     */
    private int suffixColor;

    /**
     * Subscription to text changes, created only when attributes were given and released in
     * onDetachedFromWindow.
     */
    private Subscription subdomainSubscription;

    public SubdomainInputField(Context context) {
        super(context);
        init(context, null);
    }

    public SubdomainInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SubdomainInputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubdomainInputField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Returns the subdomain text. Appends the subdomain suffix if the input contains no dot.
     *
     * @return subdomain text
     */
    public String getInputSubdomain() {
        // A dot means the user typed a full host, so it is returned unchanged: "a.b" gives "a.b",
        // while "acme" with suffix text ".suffix" gives "acme.suffix".
        if (getSubdomainText().contains(".")) {
            return getSubdomainText();
        }

        return getSubdomainText() + getSubdomainSuffixText();
    }

    public String getSubdomainText() {
        return editText.getText().toString();
    }

    public final void setSubdomainText(CharSequence input) {
        editText.setText(input);
    }

    public final Observable<CharSequence> getTextChangesObservable() {
        return RxTextView.textChanges(editText);
    }

    public final void setEms(int ems) {
        editText.setEms(ems);
    }

    public final void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public final void setInputType(int type) {
        editText.setInputType(type);
    }

    public final void setMaxLength(int maxLength) {
        // Replaces every existing input filter on the edit field with this single length filter.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(fArray);
    }

    public final void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public final void showErrorMessage(int error) {
        showErrorMessage(getContext().getResources().getText(error));
    }

    public final void showErrorMessage(CharSequence errorMessage) {
        // Turns the underline to the error color and shows the text; the message is then also
        // announced through AccessibilityHelper.
        underline.setBackgroundColor(getResources().getColor(R.color.toolkit_android_signin_error));
        errorMessageView.setText(errorMessage);

        AccessibilityHelper.readMessage(getContext(), errorMessage.toString());
    }

    public final void hideErrorMessage() {
        // Restores the color recorded at init; if the view was built without attributes, that
        // recorded value is still 0.
        underline.setBackgroundColor(underlineColor);
        errorMessageView.setText(null);
    }

    public final void setSubdomainSuffix(String suffix) {
        subdomainSuffix.setText(suffix);
    }

    private String getSubdomainSuffixText() {
        return subdomainSuffix.getText().toString();
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById lookups below can find them.
        View.inflate(getContext(), R.layout.toolkit_android_signin_widget_subdomain_input_field, this);

        editText = findViewById(R.id.input_field);
        underline = findViewById(R.id.input_underline);
        errorMessageView = findViewById(R.id.input_error_message);
        subdomainSuffix = findViewById(R.id.subdomain_suffix);

        // Without attributes nothing below runs: no XML values are applied, no text-change
        // subscription exists and underlineColor, primaryColor and suffixColor stay 0.
        if (attrs == null) {
            return;
        }

        // The TypedArray is recycled in the finally block even if one of the init steps throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubdomainInputField);
        try {
            initHint(R.styleable.SubdomainInputField_android_hint, a);
            initMaxLength(R.styleable.SubdomainInputField_android_maxLength, a);
            initInputType(R.styleable.SubdomainInputField_android_inputType, a);
            initEms(R.styleable.SubdomainInputField_android_ems, a);
            // Runs after initHint so that the action it creates captures the hint already set from
            // XML.
            initSubdomainInteractions(context);
        } finally {
            a.recycle();
        }
    }

    private void initEms(int attributeKey, TypedArray a) {
        int ems = a.getInt(attributeKey, INVALID_INPUT_TYPE);
        if (ems == INVALID_INPUT_TYPE) {
            return;
        }

        setEms(ems);
    }

    private void initHint(int attributeKey, TypedArray a) {
        CharSequence hint = a.getText(attributeKey);
        // A missing or empty hint attribute leaves the layout's own hint in place.
        if (hint == null || hint.length() == 0) {
            return;
        }

        setHint(hint);
    }

    private void initInputType(int attributeKey, TypedArray a) {
        int inputType = a.getInt(attributeKey, INVALID_INPUT_TYPE);
        if (inputType == INVALID_INPUT_TYPE) {
            return;
        }

        setInputType(inputType);
    }

    private void initMaxLength(int attributeKey, TypedArray a) {
        // An absent maxLength yields Integer.MAX_VALUE, so a length filter is installed whenever
        // attributes are given.
        int maxLength = a.getInt(attributeKey, Integer.MAX_VALUE);
        setMaxLength(maxLength);
    }

    private void initSubdomainInteractions(Context context) {
        // The cast requires the underline's background to be a ColorDrawable; any other drawable
        // throws ClassCastException here.
        underlineColor = ((ColorDrawable) underline.getBackground()).getColor();
        // RxTextView.textChanges emits the current text on subscription, so suffix visibility and
        // hint are set right away, not only after the first edit.
        subdomainSubscription = getTextChangesObservable().subscribe(
                new SubdomainTextChangedAction(editText, subdomainSuffix));

        saveColorConfiguration(context, subdomainSuffix);
    }

    private void saveColorConfiguration(Context context, TextView subdomainSuffix) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data holds the resolved color value of the theme's
        // colorPrimary.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;

        suffixColor = subdomainSuffix.getCurrentTextColor();
    }

    public final void highlightSubdomainSuffix(boolean hasFocus) {
        // Focus gained shows the suffix in the primary color; focus lost restores the color
        // captured at init.
        if (hasFocus) {
            subdomainSuffix.setTextColor(primaryColor);
        } else {
            subdomainSuffix.setTextColor(suffixColor);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when the view was built without attributes, since no subscription was ever made.
        if (subdomainSubscription != null) {
            subdomainSubscription.unsubscribe();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A Bundle comes from onSaveInstanceState: the text is restored and the parent's own state
        // is unwrapped; any other Parcelable goes to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String fieldValue = bundle.getString(KEY_FIELD_VALUE);
            editText.setText(fieldValue);
            state = bundle.getParcelable(KEY_PARENT_STATE);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested under its own key so onRestoreInstanceState can unwrap it
        // before calling super.
        bundle.putParcelable(KEY_PARENT_STATE, super.onSaveInstanceState());
        bundle.putString(KEY_FIELD_VALUE, editText.getText().toString());

        return bundle;
    }

    /**
     * Text-change handler that shows or hides the suffix and swaps the hint, holding the views it
     * changes.
     */
    private static class SubdomainTextChangedAction implements Action1<CharSequence> {

        private final EditText editText;

        private final View subdomainSuffix;

        private final CharSequence hint;

        /**
         * Updates the suffix visibility and the hint whenever the input text changes.
         */
        SubdomainTextChangedAction(EditText editText, View subdomainSuffix) {
            this.editText = editText;
            this.subdomainSuffix = subdomainSuffix;
            // Hint captured once at construction, so later setHint calls on the field are not used
            // as the fallback.
            this.hint = editText.getHint();
        }

        @Override
        public void call(CharSequence subdomain) {
            onSubdomainTextChanged(subdomain);
        }

        private void onSubdomainTextChanged(CharSequence s) {
            updateSubdomainHint(s.toString());
        }

        private void updateSubdomainHint(String subdomain) {
            // INVISIBLE rather than GONE keeps the suffix's space in the layout while a dotted
            // host is typed.
            subdomainSuffix.setVisibility(subdomain.contains(".") ? View.INVISIBLE : View.VISIBLE);
            // Non-empty text clears the hint; empty text restores the captured hint, or the
            // default string resource if none was captured.
            if (StringUtils.hasLength(subdomain)) {
                editText.setHint("");
            } else if (hint == null || hint.length() == 0) {
                editText.setHint(R.string.toolkit_android_signin_hint_subdomain);
            } else {
                editText.setHint(hint);
            }
        }
    }
}
