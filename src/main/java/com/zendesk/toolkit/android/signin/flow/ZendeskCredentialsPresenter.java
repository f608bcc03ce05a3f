/*
 * Runs the email-and-password step of sign-in for a CredentialsView. start reads both fields,
 * shows the spinner and calls ZendeskAuth on the computation scheduler, handling the answer on the
 * Android main thread. Error results and failures reach the view through ViewHandler, and any
 * other result is handed to the ActionListener. The latest request's Subscription is shared with
 * finish, which cancels it and hides the spinner.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.logger.Logger;
import com.zendesk.toolkit.android.signin.AuthenticationResult;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.NoNetworkConnectionException;
import com.zendesk.toolkit.android.signin.ZendeskAuth;
import com.zendesk.util.StringUtils;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.Observable;
import rx.Subscription;

import scheduler.SchedulerHolder;

class ZendeskCredentialsPresenter implements ZendeskCredentialsContract.CredentialsPresenter,
        AuthenticationInteraction.Action {

    private final static String TAG = "CredentialsPresenter";

    private final String subdomain;
    private final ZendeskCredentialsContract.CredentialsView view;
    private final AuthenticationInteraction.ActionListener actionListener;
    private final AuthenticationInteraction.AuthenticationStep authenticationStep;
    private Subscription subscription;

    ZendeskCredentialsPresenter(String subdomain, ZendeskCredentialsContract.CredentialsView view,
            AuthenticationInteraction.ActionListener actionListener,
            AuthenticationInteraction.AuthenticationStep authenticationStep) {
        this.subdomain = subdomain;
        this.view = view;
        this.actionListener = actionListener;
        this.authenticationStep = authenticationStep;
    }

    /**
     * With nothing started, the subscription is null and only the spinner is hidden.
     */
    @Override
    public void finish() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        view.hideLoading();
    }

    @Override
    public void login() {
        start(actionListener);
    }

    @Override
    public void onForgotClicked() {
        view.showForgotPassword(subdomain);
    }

    /**
     * Empty email is checked first, then empty password; either case logs the reason and returns
     * before the spinner is shown. The actionListener parameter shadows the field and is the one
     * used for the result.
     */
    @Override
    public void start(AuthenticationInteraction.ActionListener actionListener) {
        String email = view.getInputEmail();
        if (StringUtils.isEmpty(email)) {
            Logger.d(TAG, "Not starting authentication because of empty email");
            return;
        }

        String password = view.getInputPassword();
        if (StringUtils.isEmpty(password)) {
            Logger.d(TAG, "Not starting authentication because of empty password");
            return;
        }

        view.showLoading();

        Observable<AuthenticationResult> observable = ZendeskAuth.getInstance()
                .authenticateWithZendeskCredentials(subdomain, email, password);
        // The request runs on the computation scheduler, while results and errors are delivered on
        // the main thread. The subscription is kept so finish can cancel it.
        subscription = observable.subscribeOn(SchedulerHolder.getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AuthenticationResultAction(view, actionListener, authenticationStep),
                        new ExceptionAction(view));
    }

    private static class ExceptionAction extends ViewHandler implements Action1<Throwable> {

        ExceptionAction(ZendeskCredentialsContract.CredentialsView view) {
            super(view);
        }

        /**
         * No network only stops the spinner. Any other failure is reported as ERROR with no
         * message, which the view turns into the generic text.
         */
        @Override
        public void call(Throwable exception) {
            if (exception instanceof NoNetworkConnectionException) {
                hideLoading();
            } else {
                showErrorMessage(AuthenticationResultType.ERROR, null);
            }
        }

    }

    private static class ViewHandler {

        private final ZendeskCredentialsContract.CredentialsView view;

        ViewHandler(ZendeskCredentialsContract.CredentialsView view) {
            this.view = view;
        }

        void hideLoading() {
            view.hideLoading();
        }

        /**
         * The server's text is shown only for BAD_REQUEST_ERROR with a non-null message.
         * BAD_REQUEST_ERROR with null falls back to showLoginErrorMessage, which gives the generic
         * text. The fields are left as typed.
         */
        void showErrorMessage(AuthenticationResultType resultType, String errorMessage) {
            view.hideLoading();
            if (errorMessage != null && resultType == AuthenticationResultType.BAD_REQUEST_ERROR) {
                view.showProvidedErrorMessage(errorMessage);
            } else {
                view.showLoginErrorMessage(resultType);
            }
        }

    }

    private static class AuthenticationResultAction extends ViewHandler implements Action1<AuthenticationResult> {

        private static final String TAG = "AuthenticationResultAction";

        private final AuthenticationInteraction.ActionListener actionListener;
        private final AuthenticationInteraction.AuthenticationStep authenticationStep;

        AuthenticationResultAction(ZendeskCredentialsContract.CredentialsView view,
                AuthenticationInteraction.ActionListener actionListener,
                AuthenticationInteraction.AuthenticationStep authenticationStep) {
            super(view);
            this.actionListener = actionListener;
            this.authenticationStep = authenticationStep;
        }

        /**
         * Only the four listed types are errors here. TWO_FACTOR_AUTHENTICATION and every other
         * type go to the ActionListener with this step.
         */
        private void handleAuthenticationResult(AuthenticationResult authenticationResult) {
            AuthenticationResultType authenticationResultType = authenticationResult.getResultType();
            Logger.d(TAG, "AuthenticationResult: " + authenticationResultType.name());
            switch (authenticationResultType) {
                case BAD_REQUEST_ERROR:
                case ERROR:
                case WRONG_CREDENTIALS:
                case INVALID_ROLE:
                    showErrorMessage(authenticationResultType, authenticationResult.getErrorMessage());
                    break;
                default:
                    actionListener.onActionCompletedWithResult(authenticationStep, authenticationResult);
                    break;
            }
        }

        @Override
        public void call(AuthenticationResult authenticationResult) {
            handleAuthenticationResult(authenticationResult);
        }

    }

}
