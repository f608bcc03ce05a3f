/*
 * Drives the screen where the user enters a two-factor or two-step verification code after an
 * earlier sign-in step. The fragment binds its views, then builds a
 * TwoFactorAuthenticationPresenter from three things: the subdomain and AuthenticationResult kept
 * in its arguments, and the hosting context as ActionListener. The presenter then calls back into
 * this view to pick the instruction text, show or hide the spinner, clear the input and report
 * errors. While started, the fragment listens to the code field's completion observable to enable
 * the send button. Submission from the button or the keyboard always goes through the presenter.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zendesk.toolkit.android.signin.AuthenticationResult;
import com.zendesk.toolkit.android.signin.R;
import com.zendesk.toolkit.android.signin.widgets.AccessibilityHelper;
import com.zendesk.toolkit.android.signin.widgets.SpinnerButton;
import com.zendesk.toolkit.android.signin.widgets.TwoFactorAuthenticationCodeInputField;
import com.zendesk.util.StringUtils;

import rx.functions.Action1;

import rx.Subscription;

public class TwoFactorAuthenticationFragment extends BaseFragment implements
        TwoFactorAuthenticationContract.TwoFactorView, AuthenticationInteraction.AuthenticationStep,
        View.OnClickListener, TextView.OnEditorActionListener, Action1<Boolean> {

    /**
     * Argument keys: the Bundle written in newInstance is what initPresenter reads back, so both
     * must use the same keys.
     */
    private static final String KEY_SUBDOMAIN = "keySubdomain";
    private static final String KEY_AUTHENTICATION_RESULT = "keyAuthenticationResult";

    private TextView twoFactorAuthenticationLabel;
    private TwoFactorAuthenticationCodeInputField twoFactorCodeInput;
    private SpinnerButton nextButton;
    private TwoFactorAuthenticationContract.TwoFactorPresenter presenter;
    /**
     * Set in onStart and cancelled in onStop, so the code field is listened to only while the
     * fragment is started.
     */
    private Subscription twoFactorCodeCompletionSubscription;

    /**
     * Called from onCreateView after the views are bound, because the presenter's constructor
     * immediately calls one of the showVariant methods, which write to
     * twoFactorAuthenticationLabel. The cast of getContext() relies on the check made in onAttach.
     */
    private void initPresenter() {
        String subdomain = getArguments().getString(KEY_SUBDOMAIN);
        AuthenticationResult authenticationResult =
                (AuthenticationResult) getArguments().getSerializable(KEY_AUTHENTICATION_RESULT);
        AuthenticationInteraction.ActionListener actionListener =
                (AuthenticationInteraction.ActionListener) getContext();
        presenter = new TwoFactorAuthenticationPresenter(subdomain, authenticationResult, this, actionListener,
                this);
    }

    /**
     * Validates both values and stores them in the arguments Bundle, so they are available again
     * when the fragment is recreated from saved state. An empty subdomain or a null result throws
     * IllegalArgumentException before any fragment is made.
     */
    @SuppressWarnings("unused")
    public static TwoFactorAuthenticationFragment newInstance(String subdomain,
            AuthenticationResult authenticationResult) {
        if (StringUtils.isEmpty(subdomain)) {
            throw new IllegalArgumentException(
                    "Subdomain cannot be empty. Call newInstance() and provide a valid one");
        }
        if (authenticationResult == null) {
            throw new IllegalArgumentException(
                    "AuthenticationResult cannot be null. Call newInstance() and provide a valid one");
        }
        TwoFactorAuthenticationFragment fragment = new TwoFactorAuthenticationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SUBDOMAIN, subdomain);
        args.putSerializable(KEY_AUTHENTICATION_RESULT, authenticationResult);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Follows the button's enabled state, so the keyboard action sends a code only when the
     * completion observable has marked it complete, the same condition that lets the button be
     * clicked.
     */
    private void onKeyboardNextAction() {
        if (nextButton.isEnabled()) {
            sendTwoFactorAuthenticationCode();
        }
    }

    private void sendTwoFactorAuthenticationCode() {
        presenter.submitTwoFactorAuthenticationCode();
    }

    /**
     * Sets the text and also passes it to AccessibilityHelper.readMessage, so the chosen variant
     * is announced as well as shown.
     */
    private void setInstructionLabelText(int id) {
        Context context = getContext();
        String instructionLabelText = context.getString(id);
        twoFactorAuthenticationLabel.setText(instructionLabelText);
        AccessibilityHelper.readMessage(context, instructionLabelText);
    }

    /**
     * Receives each value from the code field's completion observable subscribed in onStart; true
     * enables the send button, false disables it.
     */
    @Override
    public void call(Boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    /**
     * Refocuses after clearing so the user can type a new code straight away; the presenter calls
     * this after a rejected code or an error.
     */
    @Override
    public void clearInput() {
        twoFactorCodeInput.clear();
        twoFactorCodeInput.focus();
    }

    /**
     * Delegates so the presenter can cancel any pending request and hide the spinner.
     */
    @Override
    public void finish() {
        presenter.finish();
    }

    @Override
    public String getTwoFactorAuthenticationCode() {
        return twoFactorCodeInput.getInputCode();
    }

    @Override
    public void hideLoading() {
        nextButton.showSpinner(false);
    }

    /**
     * Fails fast when the host cannot receive results, since initPresenter casts the context to
     * ActionListener with no further check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof AuthenticationInteraction.ActionListener)) {
            throw new RuntimeException(
                    context.getClass().getSimpleName() + " must implement AuthenticationInteraction.ActionListener");
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View view) {
        sendTwoFactorAuthenticationCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.toolkit_android_signin_fragment_two_factor_authentication, container,
                false);

        twoFactorAuthenticationLabel = layout.findViewById(R.id.two_factor_authentication_label);
        nextButton = layout.findViewById(R.id.btn_send_two_factor_code);
        nextButton.setOnClickListener(this);
        twoFactorCodeInput = layout.findViewById(R.id.two_factor_code_input);
        twoFactorCodeInput.setOnEditorActionListener(this);
        twoFactorCodeInput.focus();

        initPresenter();
        return layout;
    }

    /**
     * Only IME_ACTION_NEXT is consumed; any other action returns false and is left to the default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            onKeyboardNextAction();
            handled = true;
        }
        return handled;
    }

    @SuppressWarnings("unused")
    @Override
    public void onStart() {
        super.onStart();
        // The fragment itself is the subscriber, so each emission lands in call(Boolean).
        twoFactorCodeCompletionSubscription = twoFactorCodeInput.getCodeCompleteObservable().subscribe(this);

    }

    @SuppressWarnings("unused")
    @Override
    public void onStop() {
        super.onStop();
        // Null when onStart has not run, so there is nothing to cancel.
        if (twoFactorCodeCompletionSubscription != null) {
            twoFactorCodeCompletionSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        // A request still in flight is released with the view it would report to.
        presenter.finish();
        super.onDestroyView();
    }

    @Override
    public boolean shouldResizeScreenOnKeyboardVisible() {
        return true;
    }

    @Override
    public boolean shouldShowTheKeyboardWhenAttached() {
        return true;
    }

    /**
     * The invalid-code message is both displayed through showMessage and read aloud for
     * accessibility.
     */
    @Override
    public void showErrorMessage() {
        String errorMessage = getString(R.string.toolkit_android_signin_error_message_invalid_two_factor_code);
        showMessage(errorMessage);
        AccessibilityHelper.readMessage(getContext(), errorMessage);
    }

    @Override
    public void showLoading() {
        nextButton.showSpinner(true);
    }

    @Override
    public void showVariantForTwoFactorAuthenticationUsingApp() {
        setInstructionLabelText(R.string.toolkit_android_signin_label_two_factor_auth_using_app);
    }

    @Override
    public void showVariantForTwoFactorAuthenticationUsingSms() {
        setInstructionLabelText(R.string.toolkit_android_signin_label_two_factor_auth_using_sms);
    }

    @Override
    public void showVariantForTwoStepAuthenticationUsingEmail() {
        setInstructionLabelText(R.string.toolkit_android_signin_label_two_step_auth_using_email);
    }

}
