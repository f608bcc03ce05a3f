/*
 * Drives the account picker. init reads the current account and either starts loading its profile
 * or shows an error. Profile loading and token exchange run on the IO scheduler and deliver
 * results on the Android main thread, so view updates happen on the UI thread. Each outcome maps
 * to one view state, and that state decides which presenter method the action button calls next:
 * continue, retry, or sign in with a new account. Results leave through the
 * AuthenticationResultSender, either as a result type or as an exchanged application token.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.TokenRevokedException;
import com.zendesk.toolkit.android.signin.UserProfile;
import com.zendesk.toolkit.android.signin.ZendeskAccount;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.Subscriber;

class AccountPickerPresenter implements AccountPickerContract.AccountPickerPresenter {

    private final AccountPickerContract.AccountInteractor accountInteractor;
    private final AppConfiguration requestingApplication;
    private final AuthenticationResultSender resultSender;
    private final AccountPickerContract.AccountPickerView view;

    AccountPickerPresenter(AccountPickerContract.AccountPickerView view, AccountPickerContract.AccountInteractor accountInteractor, AuthenticationResultSender resultSender, AppConfiguration requestingApplication) {
        this.view = view;
        this.accountInteractor = accountInteractor;
        this.resultSender = resultSender;
        this.requestingApplication = requestingApplication;
    }

    private void exchangeTokenForRequestingApplication() {
        // No account is passed, so the view shows the spinner but keeps the name and subdomain
        // already on screen.
        view.showViewState(AccountPickerContract.AccountPickerView.STATE_EXCHANGING_TOKEN, null, null);
        accountInteractor.exchangeApplicationToken(requestingApplication)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ApplicationToken>() {
                    @Override
                    public void call(ApplicationToken applicationToken) {
                        // A token that arrives but reports invalid is shown as the generic error.
                        // A thrown error instead becomes STATE_CUSTOM_ERROR, so the server's own
                        // description can be shown.
                        if (applicationToken.isValid()) {
                            resultSender.sendApplicationTokenExchangeResult(applicationToken);
                            // The view closes only after the token has been handed to the result
                            // sender.
                            view.dismiss();
                        } else {
                            view.showViewState(AccountPickerContract.AccountPickerView.STATE_ERROR, null, null);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showViewStateOrError(AccountPickerContract.AccountPickerView.STATE_CUSTOM_ERROR, null, null, throwable);
                    }
                });
    }

    private void loadAccountDetails(final ZendeskAccount currentAccount) {
        // Details are hidden with a spinner until the profile arrives or the load fails.
        view.showViewState(AccountPickerContract.AccountPickerView.STATE_VALIDATING_TOKEN, null, null);

        accountInteractor.loadUserProfile()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserProfile>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A revoked token shows the sign-in state and notifies the auth layer.
                        // Other failures keep the account visible with a retry button.
                        if (throwable instanceof TokenRevokedException) {
                            view.showViewState(AccountPickerContract.AccountPickerView.STATE_TOKEN_REVOKED, null, null);
                            accountInteractor.notifyTokenRevoked();
                        } else {
                            view.showViewState(AccountPickerContract.AccountPickerView.STATE_ERROR, currentAccount, null);
                        }
                    }

                    @Override
                    public void onNext(UserProfile userProfile) {
                        view.showViewState(AccountPickerContract.AccountPickerView.STATE_SUCCESSFUL_VALIDATION, currentAccount, userProfile);
                    }
                });
    }

    @Override
    public void confirmSignOut() {
        // The local sign-out happens before the view switches to the removed state, whose button
        // starts a new sign-in.
        accountInteractor.signOut();
        view.showViewState(AccountPickerContract.AccountPickerView.STATE_ACCOUNT_REMOVED, null, null);
    }

    @Override
    public void init() {
        ZendeskAccount account = accountInteractor.getCurrentAuthenticatedAccount();

        // Only a valid account triggers a network load; an invalid one goes straight to
        // STATE_ERROR, and its retry button calls tryAgain.
        if (account.isValid()) {
            loadAccountDetails(account);
        } else {
            view.showViewState(AccountPickerContract.AccountPickerView.STATE_ERROR, account, null);
        }
    }

    @Override
    public void showPrivacyPolicy() {
        view.showPrivacyPolicy();
    }

    @Override
    public void signInUsingCurrentAccount() {
        // Configurations that need a token exchange go through
        // exchangeTokenForRequestingApplication; the rest report SUCCESS through the result sender
        // directly.
        if (requestingApplication.requiresTokenExchange()) {
            exchangeTokenForRequestingApplication();
        } else {
            resultSender.sendAuthenticationResultType(AuthenticationResultType.SUCCESS);
        }
    }

    @Override
    public void signInUsingNewAccount() {
        // The new flow is started before this picker is dismissed.
        accountInteractor.authenticateNewAccount();
        view.dismiss();
    }

    @Override
    public void signOut() {
        view.showDialogForSigningOut();
    }

    @Override
    public void tryAgain() {
        // Reloads whatever account is current now, without the isValid check that init applies.
        ZendeskAccount account = accountInteractor.getCurrentAuthenticatedAccount();

        loadAccountDetails(account);
    }
}
