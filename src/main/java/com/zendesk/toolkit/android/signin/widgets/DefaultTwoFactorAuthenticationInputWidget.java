/*
 * Two-factor code input with one EditText per digit, taken from the layout's box container. Each
 * box gets a TextChangedAction subscription: typing one character moves focus to the next empty
 * box, and a full code pasted into one box is spread one character per box.
 * getCodeCompleteObservable reports whether every box holds text, and getInputCode joins the boxes
 * in list order. The per-box subscriptions end when the view is detached from the window.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.toolkit.android.signin.R;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.FuncN;

import rx.Observable;
import rx.Subscription;

import com.jakewharton.rxbinding.widget.RxTextView;

import rx.subscriptions.CompositeSubscription;

class DefaultTwoFactorAuthenticationInputWidget extends LinearLayout implements TwoFactorAuthenticationInputWidget {

    private int authenticationCodeLength;
    /**
     * Holds the per-box text subscriptions made in init, so onDetachedFromWindow can end them all
     * together.
     */
    private CompositeSubscription digitSubscriptions;
    /**
     * Digit boxes, where the list index is the digit position used by every method here; when the
     * RTL flag is set, this order runs opposite to the container's child order.
     */
    private List<EditText> codeDigits;

    /**
     * Reacts to text changes in the box at digitIndex, working on the shared list of all boxes.
     */
    private static class TextChangedAction implements rx.functions.Action1<CharSequence> {

        private static final int DIGIT_BOX_MAXIMUM_LENGTH = 1;
        private final int digitIndex;
        private final int authenticationCodeLength;
        private final List<EditText> codeDigits;

        TextChangedAction(int digitIndex, int authenticationCodeLength, List<EditText> codeDigits) {
            this.digitIndex = digitIndex;
            this.authenticationCodeLength = authenticationCodeLength;
            this.codeDigits = codeDigits;
        }

        private void handleCodeInputInTheBox(int digitIndex) {
            // Every box, not just this one, is limited to one character from here on; until this
            // first runs, this class sets no filter, so a single box can take a whole pasted code.
            setDigitBoxesMaximumLength(DIGIT_BOX_MAXIMUM_LENGTH);
            int nextIndex = digitIndex + 1;
            // With 6 boxes, a character in box 2 moves focus to box 3 if box 3 is empty; in box 5
            // nextIndex is 6, so focus stays, and a filled next box also leaves focus where it is.
            if (nextIndex > 0 && nextIndex < codeDigits.size()) {
                EditText nextDigitBox = codeDigits.get(nextIndex);
                if (StringUtils.isEmpty(nextDigitBox.getText().toString())) {
                    codeDigits.get(digitIndex).clearFocus();
                    nextDigitBox.requestFocus();
                }
            }
        }

        private void handleCodePastedInTheBox(String pastedCode) {
            // The loop bound equals the pasted length, because both match
            // authenticationCodeLength, so charAt stays in range.
            for (int digitIndex = 0; digitIndex < codeDigits.size(); digitIndex++) {
                EditText digitBox = codeDigits.get(digitIndex);
                // Each setText fires that box's own TextChangedAction with one character, which
                // runs handleCodeInputInTheBox for that box.
                digitBox.setText(String.valueOf(pastedCode.charAt(digitIndex)), TextView.BufferType.EDITABLE);
                digitBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGIT_BOX_MAXIMUM_LENGTH)});
            }
        }

        private void handleNewValue(int digitIndex, String digitCode) {
            int digitLength = digitCode.length();
            // Only two lengths act: the full code length is treated as a paste and a length of one
            // as typing; an empty text after a deletion, or any other length, does nothing.
            if (digitLength == authenticationCodeLength) {
                handleCodePastedInTheBox(digitCode);
            } else if (digitLength == DIGIT_BOX_MAXIMUM_LENGTH) {
                handleCodeInputInTheBox(digitIndex);
            }
        }

        private void setDigitBoxesMaximumLength(int maxLength) {
            for (EditText digitBox : codeDigits) {
                digitBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
        }

        @Override
        public void call(CharSequence charSequence) {
            handleNewValue(digitIndex, charSequence.toString());
        }
    }

    DefaultTwoFactorAuthenticationInputWidget(Context context) {
        super(context);
        init(context);
    }

    private void createTextChangeSubscriptions() {
        for (int i = 0; i < codeDigits.size(); i++) {
            EditText digitBox = codeDigits.get(i);
            rx.Observable<CharSequence> obs = RxTextView.textChanges(digitBox);
            // The index i is the position in codeDigits, so it follows the reversed order when the
            // RTL flag is set.
            Subscription subscription = obs.subscribe(new TextChangedAction(i, authenticationCodeLength, codeDigits));
            digitSubscriptions.add(subscription);
        }
    }

    private void init(Context context) {
        View.inflate(context, R.layout.toolkit_android_signin_widget_default_2fa_input, this);
        LinearLayout inputBoxesContainer = findViewById(R.id.two_factor_authentication_box_container);

        // Read first because it sizes the list and sets how many container children loadInputBoxes
        // takes.
        this.authenticationCodeLength = getResources().getInteger(R.integer.toolkit_android_signin_2fa_code_length);
        codeDigits = new ArrayList<>(authenticationCodeLength);
        digitSubscriptions = new CompositeSubscription();

        boolean isRTLLayout = getResources().getBoolean(R.bool.toolkit_android_signin_is_rtl);
        // The boxes must be loaded before subscribing, since createTextChangeSubscriptions walks
        // codeDigits.
        loadInputBoxes(inputBoxesContainer, isRTLLayout);
        createTextChangeSubscriptions();
    }

    private void loadInputBoxes(LinearLayout inputBoxesContainer, boolean isRTLLayout) {
        for (int digitIndex = 0; digitIndex < authenticationCodeLength; digitIndex++) {
            // Takes the container's first authenticationCodeLength children, which the cast
            // requires to be EditTexts.
            EditText digitInputBox = (EditText)inputBoxesContainer.getChildAt(digitIndex);
            codeDigits.add(digitInputBox);
        }

        if (isRTLLayout) {
            Collections.reverse(codeDigits);
        }
    }

    @Override
    public final void clear() {
        for (EditText digitEditText : codeDigits) {
            digitEditText.setText("");
        }
    }

    @Override
    public final void focus() {
        EditText firstElement = codeDigits.get(0);
        firstElement.requestFocus();
    }

    @Override
    public Observable<Boolean> getCodeCompleteObservable() {
        List<Observable<Boolean>> list = new ArrayList<>();
        for (EditText e : codeDigits) {
            Observable<Boolean> obs = RxTextView
                    .textChanges(e)
                    .map(new rx.functions.Func1<CharSequence, Boolean>() {
                        @Override
                        public Boolean call(CharSequence charSequence) {
                            return charSequence.length() > 0;
                        }
                    });
            list.add(obs);
        }

        // combineLatest waits for one value from each box, which textChanges supplies on
        // subscription, and then emits true only while every box is non-empty.
        return Observable.combineLatest(list, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... args) {
                for (Object o : args) {
                    if (!(Boolean) o) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public String getInputCode() {
        StringBuilder code = new StringBuilder();
        for (EditText digitBox : codeDigits) {
            code.append(digitBox.getText().toString());
        }
        return code.toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (digitSubscriptions != null) {
            digitSubscriptions.unsubscribe();
        }
    }

    @Override
    public final void setOnEditorActionListenerForInput(TextView.OnEditorActionListener onEditorActionListener) {
        // With a 6-digit code this is list index 5, the last box in list order, which is where the
        // editor action is listened for.
        int lastCodeDigit = authenticationCodeLength - 1;
        EditText lastInputBox = codeDigits.get(lastCodeDigit);
        lastInputBox.setOnEditorActionListener(onEditorActionListener);
    }
}
