/*
 * Drives the second sign-up step, which collects name, phone number and subdomain and then creates
 * the account. attachView starts two streams in one CompositeSubscription. The first combines the
 * three inputs with the subdomain check into a PersonalInformationViewState. The second turns each
 * create-account click into a signup request, built from these inputs plus the CredentialsResult
 * of the first step. Signup results go to the SignupListener and then to the view on the main
 * thread, and detachView clears the view and unsubscribes both streams.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import com.zendesk.api2.model.signup.SignupPayload;
import com.zendesk.toolkit.android.signin.FailureReason;
import com.zendesk.toolkit.android.signin.ReactivesKt;
import com.zendesk.toolkit.android.signin.SignupListener;
import com.zendesk.toolkit.android.signin.SignupPayloadFactory;
import com.zendesk.toolkit.android.signin.SignupResult;

import kotlin.text.StringsKt;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public final class PersonalInformationPresenter {

    private final AccountCreatedListener listener;
    /**
     * Email, password and marketing consent from the credentials step, merged into every signup
     * payload built here.
     */
    private final CredentialsResult credentialsResult;
    private final SignupPayloadFactory signupPayloadFactory;
    private final SignupApiClient apiClient;
    private final SubdomainValidator subdomainValidator;
    private final SignupListener signupListener;
    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    private PersonalInformationView view;

    public PersonalInformationPresenter(
            final AccountCreatedListener listener,
            final CredentialsResult credentialsResult,
            final SignupPayloadFactory signupPayloadFactory,
            final SignupApiClient apiClient,
            final SubdomainValidator subdomainValidator,
            final SignupListener signupListener
    ) {
        this.listener = listener;
        this.credentialsResult = credentialsResult;
        this.signupPayloadFactory = signupPayloadFactory;
        this.apiClient = apiClient;
        this.subdomainValidator = subdomainValidator;
        this.signupListener = signupListener;
    }

    public final void attachView(final PersonalInformationView view) {
        this.view = view;
        enableCreateAccount();
        handleCreateAccountClicks();
    }

    public final void detachView() {
        this.view = null;
        compositeSubscription.unsubscribe();
    }

    /**
     * Forwards the signal that account creation is done to the AccountCreatedListener given at
     * construction.
     */
    public final void onAccountCreated() {
        listener.onAccountCreated();
    }

    private void enableCreateAccount() {
        final PersonalInformationView thisView = view;
        if (thisView != null) {
            // Nothing is emitted until all three streams have emitted once. Create is enabled only
            // when name and phone are non-blank and the subdomain check returns AVAILABLE; any
            // other result keeps it disabled. The raw ValidationResult is also put into the state
            // so the view can reflect it. observeOn delivers the state on the main thread, where
            // setViewState updates views.
            ReactivesKt.plusAssign(
                    compositeSubscription,
                    Observable
                            .combineLatest(
                                    thisView.nameChanges(),
                                    thisView.phoneNumberChanges(),
                                    subdomainValidator.isValid(thisView.subdomainChanges()),
                                    (name, phoneNumber, subdomain) -> new PersonalInformationViewState(
                                            !StringsKt.isBlank(name) &&
                                            !StringsKt.isBlank(phoneNumber) &&
                                            subdomain == ValidationResult.AVAILABLE,
                                            subdomain
                                    )
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(thisView::setViewState)
            );
        }
    }

    private void handleCreateAccountClicks() {
        final PersonalInformationView personalView = view;
        if (personalView != null) {
            ReactivesKt.plusAssign(
                    compositeSubscription,
                    personalView
                            .createAccountClicks()
                            .switchMap(
                                    info -> {
                                        // The typed subdomain text is parsed once. Its subdomain
                                        // part goes into the payload, and its domain part picks
                                        // where the request is sent.
                                        SignupUrlParts parts = SignupUrlParts.Companion.parse(info.getSubdomain());
                                        SignupPayload payload = signupPayloadFactory.create(
                                                parts.getSubdomain(),
                                                info.getFullName(),
                                                credentialsResult.getWorkEmail(),
                                                credentialsResult.getPassword(),
                                                info.getPhoneNumber(),
                                                credentialsResult.getMarketingConsent()
                                        );

                                        // The inner stream emits Loading first, then the API's
                                        // results. onErrorReturn turns a failed request into a
                                        // Failure value, so the error never reaches the outer
                                        // stream; otherwise that stream would end and stop
                                        // handling later clicks.
                                        return apiClient
                                                .signup(parts.getDomain(), payload)
                                                .startWith(SignupResult.Loading.INSTANCE)
                                                .onErrorReturn(
                                                        error -> new SignupResult.Failure(
                                                                new FailureReason.Error(error)
                                                        )
                                                );
                                    }
                            )
                            .doOnNext(
                                    result -> {
                                        // This runs before observeOn, so these callbacks fire on
                                        // the thread that emitted the result. Success and Loading
                                        // are singletons compared by equality, while Failure is
                                        // matched by type so its reason can be read.
                                        if (SignupResult.Success.INSTANCE.equals(result)) {
                                            signupListener.onSignupSuccess();
                                        } else if (result instanceof SignupResult.Failure) {
                                            signupListener.onSignupFailure(
                                                    ((SignupResult.Failure) result).getReason()
                                            );
                                        } else if (SignupResult.Loading.INSTANCE.equals(result)) {
                                            // no-op
                                        }
                                    }
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(personalView::setSignupResult)
            );
        }
    }
}
