/*
 * Drives the fragment sequence and the final result for the sign-in container view. The
 * constructor shows the subdomain lookup fragment unless the view already holds a fragment. When
 * the lookup completes, the entry fragment for the chosen option is shown. Each authentication
 * completion then either shows the next fragment chosen by FragmentRouter or, when none is left,
 * finishes the flow. Finishing either sends the result type directly or, if the app configuration
 * requires it, exchanges the signed-in account for an application token and reports that instead.
 * A cancel ends the view without sending anything; the other finishing paths send a result first
 * and then end the view.
 */
package com.zendesk.toolkit.android.signin.flow;

import android.os.Bundle;

import com.zendesk.logger.Logger;
import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.AuthenticationOption;
import com.zendesk.toolkit.android.signin.AuthenticationResult;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.ServerError;
import com.zendesk.toolkit.android.signin.ServerErrorBuilder;
import com.zendesk.toolkit.android.signin.ZendeskAuth;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import scheduler.SchedulerHolder;

class AuthenticationContainerPresenter implements AuthenticationContainerContract.ContainerPresenter {

    private static final String TAG = "AuthenticationContainerPresenter";

    /**
     * When a server error carries this code, it is reported as ERROR_NO_REQUIRED_PRODUCT rather
     * than plain ERROR.
     */
    private static final String ERROR_ACCOUNT_NO_REQUIRED_PRODUCT = "AccountDoesNotHaveAnyRequiredProduct";

    private final AppConfiguration callerApplication;
    private final AuthenticationContainerContract.ContainerView view;
    private final AuthenticationResultSender resultSender;

    AuthenticationContainerPresenter(AppConfiguration callerApplication, AuthenticationContainerContract.ContainerView view, AuthenticationResultSender resultSender, Bundle extraData) {
        this.callerApplication = callerApplication;
        this.view = view;
        this.resultSender = resultSender;
        init(extraData);
    }

    private void exchangeAuthenticationForApplicationToken() {
        Logger.d(TAG, "Exchanging application token");

        // The exchange runs on the computation scheduler, and its callbacks are observed on the
        // main thread because they start activities and end the view.
        ZendeskAuth.getInstance().exchangeAuthenticatedAccountByApplicationToken(callerApplication)
                .subscribeOn(SchedulerHolder.getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApplicationTokenAction(view, resultSender), new ErrorAction(view, resultSender));
    }

    private void finishForAuthenticationResult(AuthenticationResult result) {
        Logger.d(TAG, "Sending result back to caller " + result.getResultType().name());
        // Only the result type reaches the sender; the rest of the result object is dropped.
        resultSender.sendAuthenticationResultType(result.getResultType());
        view.end();
    }

    private void finishForError() {
        Logger.d(TAG, "Finishing with error");

        resultSender.sendAuthenticationResultType(AuthenticationResultType.ERROR);
        view.end();
    }

    private void handleLastFragmentInTheFlow(AuthenticationResult authenticationResult) {
        // Runs only once the router has no further fragment. For example, a SUCCESS result with
        // token exchange required leads to the token request instead of an immediate SUCCESS.
        if (callerApplication.requiresTokenExchange()) {
            exchangeAuthenticationForApplicationToken();
        } else {
            finishForAuthenticationResult(authenticationResult);
        }
    }

    private void init(Bundle extraData) {
        // After recreation the fragment manager restores the earlier fragment, so showing the
        // lookup fragment again would add a second one.
        if (view.hasFragment()) {
            return;
        }

        final BaseFragment fragment = FragmentRouter.getLookupEntryPoint(extraData);
        view.show(fragment);
    }

    @Override
    public void onAuthenticationFragmentCanceled() {
        Logger.d(TAG, "Fragment canceled action");
        view.end();
    }

    @Override
    public void onAuthenticationFragmentCompleted(boolean success, String subdomain, AuthenticationResult authenticationResult) {
        // Any failed step ends the whole flow with ERROR.
        if (!success) {
            finishForError();
            return;
        }

        // The router returns the credentials fragment when the result is null, the two-factor
        // fragment for TWO_FACTOR_AUTHENTICATION, and null for any other type, which makes this
        // the last fragment.
        final BaseFragment nextFragment = FragmentRouter.getNextAuthenticationFragment(subdomain, authenticationResult);

        if (nextFragment == null) {
            handleLastFragmentInTheFlow(authenticationResult);
        } else {
            view.show(nextFragment);
        }
    }

    @Override
    public void onLookupFragmentCompleted(boolean success, String subdomain, AuthenticationOption authenticationOption) {
        // A failed lookup does nothing, so the lookup fragment stays on screen.
        if (!success) {
            return;
        }

        // The ZENDESK provider leads to the credentials fragment, and any other provider leads to
        // the OAuth redirect fragment.
        final BaseFragment zendeskCredentialsFragment = FragmentRouter.getAuthenticationFlowEntryPoint(subdomain, authenticationOption);
        view.show(zendeskCredentialsFragment);
    }

    /**
     * Success callback for the token exchange. It holds only the view and the sender, not the
     * presenter.
     */
    private static class ApplicationTokenAction implements Action1<ApplicationToken> {
        private static final String TAG = "ApplicationTokenAction";

        private final AuthenticationContainerContract.ContainerView view;
        private final AuthenticationResultSender resultSender;

        ApplicationTokenAction(AuthenticationContainerContract.ContainerView view, AuthenticationResultSender resultSender) {
            this.view = view;
            this.resultSender = resultSender;
        }

        private void finishForApplicationToken(ApplicationToken applicationToken) {
            Logger.d(TAG, "Returning application token: isValid:" + applicationToken.isValid());
            resultSender.sendApplicationTokenExchangeResult(applicationToken);
            view.end();
        }

        @Override
        public void call(ApplicationToken applicationToken) {
            finishForApplicationToken(applicationToken);
        }
    }

    private static class ErrorAction implements Action1<Throwable> {

        private final AuthenticationContainerContract.ContainerView view;
        private final AuthenticationResultSender resultSender;

        ErrorAction(AuthenticationContainerContract.ContainerView view, AuthenticationResultSender resultSender) {
            this.view = view;
            this.resultSender = resultSender;
        }

        @Override
        public void call(Throwable error) {
            final ServerError serverError = ServerErrorBuilder.getInstance().buildServerError(error);
            // Only a built server error whose code matches gets the specific type. A null server
            // error or any other code falls back to ERROR.
            if (serverError != null && ERROR_ACCOUNT_NO_REQUIRED_PRODUCT.equals(serverError.getError())) {
                resultSender.sendAuthenticationResultType(AuthenticationResultType.ERROR_NO_REQUIRED_PRODUCT);
            } else {
                resultSender.sendAuthenticationResultType(AuthenticationResultType.ERROR);
            }
            view.end();
        }
    }
}
