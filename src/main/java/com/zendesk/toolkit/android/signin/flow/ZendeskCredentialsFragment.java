/*
 * Drives the sign-in screen where the user enters an email and password for a subdomain. The
 * fragment binds its views, then creates a ZendeskCredentialsPresenter with the subdomain from its
 * arguments and the hosting context as ActionListener. Button clicks, the keyboard action and the
 * forgot-password link all go to the presenter. The presenter calls back into the view for the
 * spinner, the error messages and the forgot-password screen. While started, text changes in both
 * fields are combined so the login button is enabled only when both fields hold text.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.ForgotPasswordActivity;
import com.zendesk.toolkit.android.signin.R;
import com.zendesk.toolkit.android.signin.widgets.SpinnerButton;
import com.zendesk.util.StringUtils;

import rx.functions.Action1;
import rx.functions.Func2;

import rx.Observable;
import rx.Subscription;

import com.jakewharton.rxbinding.widget.RxTextView;

public class ZendeskCredentialsFragment extends BaseFragment implements
        ZendeskCredentialsContract.CredentialsView, AuthenticationInteraction.AuthenticationStep,
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Written by newInstance and read back by initPresenter, so both must use the same key.
     */
    private static final String KEY_SUBDOMAIN = "keySubdomain";

    private SpinnerButton spinnerButton;
    private EditText emailField;
    private EditText passwordField;
    private TextView forgotPassword;

    private ZendeskCredentialsContract.CredentialsPresenter presenter;

    /**
     * Exists only between onStart and onStop.
     */
    private Subscription credentialsSubscription;

    /**
     * Runs from onCreateView after the views are found; the cast depends on the check made in
     * onAttach.
     */
    private void initPresenter() {
        String subdomain = getArguments().getString(KEY_SUBDOMAIN);
        AuthenticationInteraction.ActionListener actionListener =
                (AuthenticationInteraction.ActionListener) getContext();
        presenter = new ZendeskCredentialsPresenter(subdomain, this, actionListener, this);
    }

    /**
     * An empty subdomain throws before a fragment is made. The value is kept in the arguments
     * Bundle, so it is available again when the fragment is recreated.
     */
    @SuppressWarnings("unused")
    public static ZendeskCredentialsFragment newInstance(String subdomain) {
        if (StringUtils.isEmpty(subdomain)) {
            throw new IllegalArgumentException(
                    "Subdomain cannot be empty. Call newInstance() and provide a valid one");
        }
        ZendeskCredentialsFragment fragment = new ZendeskCredentialsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SUBDOMAIN, subdomain);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The button's enabled state comes from ValidFieldsFunction, so the keyboard path starts a
     * login only when both fields have text, matching what a click allows.
     */
    private void onKeyboardNextAction() {
        if (spinnerButton.isEnabled()) {
            presenter.login();
        }
    }

    @Override
    public void finish() {
        presenter.finish();
    }

    @Override
    public String getInputEmail() {
        return emailField.getText().toString();
    }

    @Override
    public String getInputPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public void hideLoading() {
        spinnerButton.showSpinner(false);
    }

    /**
     * Fails fast, naming the host through its toString, when the host cannot receive results.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof AuthenticationInteraction.ActionListener)) {
            throw new RuntimeException(context.toString() + " must implement AuthenticationInteraction.ActionListener");
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View view) {
        presenter.login();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.toolkit_android_signin_fragment_zendesk_credentials,
                container, false);

        spinnerButton = layout.findViewById(R.id.btn_login);
        spinnerButton.setOnClickListener(this);

        emailField = layout.findViewById(R.id.email);
        passwordField = layout.findViewById(R.id.password);
        // Only the password field forwards editor actions to this fragment; the email field's
        // keyboard action is not handled here.
        passwordField.setOnEditorActionListener(this);

        forgotPassword = layout.findViewById(R.id.btn_forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onForgotClicked();
            }
        });
        emailField.requestFocus();

        initPresenter();
        return layout;
    }

    /**
     * Only IME_ACTION_NEXT is consumed; other actions return false.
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
        Observable<CharSequence> emailObservable = RxTextView.textChanges(emailField);
        Observable<CharSequence> passwordObservable = RxTextView.textChanges(passwordField);
        // RxBinding's textChanges emits the current text on subscription, so combineLatest
        // produces a value right away. This makes the button state match text already in the
        // fields after a stop and start. Each later keystroke in either field re-evaluates both.
        credentialsSubscription = Observable.combineLatest(emailObservable, passwordObservable, new ValidFieldsFunction())
                .subscribe(new EnableButtonAction(spinnerButton));
    }

    @SuppressWarnings("unused")
    @Override
    public void onStop() {
        super.onStop();
        if (credentialsSubscription != null) {
            credentialsSubscription.unsubscribe();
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

    @Override
    public void showForgotPassword(String subdomain) {
        ForgotPasswordActivity.show(getContext(), subdomain);
    }

    @Override
    public void showLoading() {
        spinnerButton.showSpinner(true);
    }

    /**
     * A null type shows nothing. WRONG_CREDENTIALS and INVALID_ROLE share the invalid-credentials
     * text; every other type, such as ERROR or BAD_REQUEST_ERROR, gets the generic text.
     */
    @Override
    public void showLoginErrorMessage(AuthenticationResultType resultType) {
        if (resultType == null) {
            return;
        }
        int errorMessageStringId;
        switch (resultType) {
            case WRONG_CREDENTIALS:
            case INVALID_ROLE:
                errorMessageStringId = R.string.toolkit_android_signin_error_message_invalid_credentials;
                break;
            default:
                errorMessageStringId = R.string.toolkit_android_signin_error_message_generic;
                break;
        }
        showMessage(getString(errorMessageStringId));
    }

    @Override
    public void showProvidedErrorMessage(String errorMessage) {
        showMessage(errorMessage);
    }

    /**
     * Holds the button as a plain View, since it only toggles the enabled state.
     */
    private static class EnableButtonAction implements Action1<Boolean> {

        private final View button;

        EnableButtonAction(View button) {
            this.button = button;
        }

        @Override
        public void call(Boolean enabled) {
            button.setEnabled(enabled);
        }

    }

    /**
     * Only length is checked, so whitespace counts as text: " " and "x" give true, while "a@b" and
     * "" give false.
     */
    private static class ValidFieldsFunction implements Func2<CharSequence, CharSequence, Boolean> {

        boolean areCredentialsValid(CharSequence email, CharSequence password) {
            return email.length() > 0 && password.length() > 0;
        }

        @Override
        public Boolean call(CharSequence email, CharSequence password) {
            return areCredentialsValid(email, password);
        }

    }

}
