/*
 * Looks up the default sign-in option for the subdomain the view holds and routes the outcome.
 * onSubdomainLookup shows loading, runs the ZendeskAuth request on the computation scheduler and
 * delivers the results on the main thread to a subscriber. That subscriber forwards a success to
 * SubdomainLookupListener and shows any other result as an error.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AuthenticationOption;
import com.zendesk.toolkit.android.signin.AuthenticationOptionResult;
import com.zendesk.toolkit.android.signin.AuthenticationOptionResultType;
import com.zendesk.toolkit.android.signin.ZendeskAuth;

import rx.Subscriber;

import scheduler.SchedulerHolder;

import rx.android.schedulers.AndroidSchedulers;

class SubdomainLookupPresenter implements SubdomainLookupContract.LookupPresenter {

    private final SubdomainLookupContract.LookupView view;

    private final SubdomainLookupListener lookupListener;

    SubdomainLookupPresenter(SubdomainLookupContract.LookupView view,
                             SubdomainLookupListener lookupListener) {
        this.view = view;
        this.lookupListener = lookupListener;
    }

    @Override
    public void onPrivacyPolicyButtonClicked() {
        view.showPrivacyPolicy();
    }

    @Override
    public void onSubdomainLookup() {
        final String enteredSubdomain = view.getInputSubdomain();
        // Loading is switched off later by the subscriber, in onCompleted or onError, not here.
        view.showLoading(true);

        ZendeskAuth.getInstance().getDefaultAuthenticationOption(enteredSubdomain)
                .subscribeOn(SchedulerHolder.getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AuthenticationOptionResultSubscriber(view, lookupListener));
    }

    private static class AuthenticationOptionResultSubscriber extends Subscriber<AuthenticationOptionResult> {

        private final SubdomainLookupContract.LookupView view;

        private final SubdomainLookupListener lookupListener;

        AuthenticationOptionResultSubscriber(SubdomainLookupContract.LookupView view, SubdomainLookupListener lookupListener) {
            this.view = view;
            this.lookupListener = lookupListener;
        }

        @Override
        public void onCompleted() {
            // Runs after onNext, so a success reaches the listener while the spinner is still
            // showing.
            view.showLoading(false);
        }

        @Override
        public void onError(Throwable e) {
            view.showLoading(false);
            // The throwable is dropped and mapped to ERROR, which the view shows as its generic
            // message.
            view.showLookUpErrorMessage(AuthenticationOptionResultType.ERROR);
        }

        @Override
        public void onNext(AuthenticationOptionResult authenticationOptionResult) {
            final AuthenticationOptionResultType resultType = authenticationOptionResult.getResultType();
            if (resultType == AuthenticationOptionResultType.SUCCESS) {
                final AuthenticationOption authenticationOption = authenticationOptionResult.getAuthenticationOption();
                // Passes the subdomain from the returned option, not the text that was typed.
                lookupListener.onLookupSuccess(authenticationOption.getSubdomain(), authenticationOption);
            } else {
                view.showLookUpErrorMessage(resultType);
            }
        }
    }
}
