/*
 * Validates the email-and-password step of sign-up. attachView wires the view's text streams into
 * a CompositeSubscription. One stream toggles the Next button and the others clear error messages
 * while the user types. onNextClicked checks both fields, shows an error for each invalid one, and
 * hands a CredentialsResult to the listener only when both pass. detachView drops the view and
 * ends every stream.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import com.zendesk.toolkit.android.signin.ReactivesKt;

import kotlin.text.StringsKt;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public final class CredentialsPresenter {

    private final CredentialsListener listener;
    private final CredentialsValidator validator;
    /**
     * Holds every stream started in attachView. In RxJava 1, once this composite is unsubscribed
     * it also unsubscribes anything added to it later.
     */
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    private CredentialsView view;

    public CredentialsPresenter(
            final CredentialsListener listener,
            final CredentialsValidator validator
    ) {
        this.listener = listener;
        this.validator = validator;
    }

    public CredentialsPresenter(final CredentialsListener listener) {
        this(listener, new CredentialsValidator());
    }

    public final void attachView(final CredentialsView view) {
        this.view = view;
        enableNextAction();
        hideErrors();
    }

    public final void detachView() {
        this.view = null;
        compositeSubscription.unsubscribe();
    }

    public final void onNextClicked(
            final String workEmail,
            final String password,
            final boolean marketingConsent
    ) {
        // Both checks run before any branching, so an invalid email and an invalid password show
        // both errors at once. Errors are skipped while no view is attached, yet the listener is
        // still called when both inputs are valid.
        boolean areEmailInputsValid = validator.email(workEmail);
        boolean arePasswordInputsValid = validator.password(password);
        if (!areEmailInputsValid && view != null) view.showInvalidEmail();
        if (!arePasswordInputsValid && view != null) view.showInvalidPassword();

        if (areEmailInputsValid && arePasswordInputsValid) {
            listener.onCredentials(new CredentialsResult(
                    workEmail,
                    password,
                    marketingConsent
            ));
        }
    }

    private void enableNextAction() {
        final CredentialsView credentialsView = view;
        if (credentialsView != null) {
            ReactivesKt.plusAssign(
                    compositeSubscription,
                    Observable
                            .combineLatest(
                                    credentialsView.emailChanges(),
                                    credentialsView.passwordChanges(),
                                    (email, password) -> !StringsKt.isBlank(email) && !StringsKt.isBlank(password)
                            )
                            .subscribe(credentialsView::setNextEnabled)
            );
        }
    }

    private void hideErrors() {
        final CredentialsView credentialsView = view;
        if (credentialsView != null) {
            // Each emission of a field hides that field's error, so a message shown by
            // onNextClicked disappears as soon as the user edits the field.
            ReactivesKt.plusAssign(
                    compositeSubscription,
                    credentialsView
                            .emailChanges()
                            .map(it -> !StringsKt.isBlank(it))
                            .subscribe(notBlank -> credentialsView.hideInvalidEmail())
            );
            ReactivesKt.plusAssign(
                    compositeSubscription,
                    credentialsView
                            .passwordChanges()
                            .map(it -> !StringsKt.isBlank(it))
                            .subscribe(notBlank -> credentialsView.hideInvalidPassword())
            );
        }
    }
}
