/*
 * Drives the OAuth sign-in screen for one AuthenticationOption and subdomain. Construction
 * validates both, then init picks the Google, Office 365 or SSO view variant, so the view must
 * accept calls before the presenter exists. start runs the matching ZendeskAuth call on the
 * computation scheduler and delivers its outcome on the main thread, either to
 * AuthenticationResultAction, which handles a success or an invalid result, or to ErrorAction for
 * failures. Choosing credentials skips OAuth and reports the step as completed.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.logger.Logger;
import com.zendesk.toolkit.android.signin.AuthenticationOption;
import com.zendesk.toolkit.android.signin.AuthenticationResult;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.ZendeskAuth;
import com.zendesk.util.StringUtils;

import rx.functions.Action1;

import rx.Observable;

import scheduler.SchedulerHolder;

import rx.android.schedulers.AndroidSchedulers;

class OAuthRedirectPresenter implements OAuthRedirectContract.OAuthPresenter {

    private final AuthenticationOption authenticationOption;

    private final String subdomain;

    private final OAuthRedirectContract.OAuthView view;

    private final AuthenticationInteraction.ActionListener actionListener;

    private final AuthenticationInteraction.AuthenticationStep authenticationStep;

    OAuthRedirectPresenter(String subdomain,
                           AuthenticationOption authenticationOption,
                           OAuthRedirectContract.OAuthView view,
                           AuthenticationInteraction.ActionListener actionListener,
                           AuthenticationInteraction.AuthenticationStep authenticationStep) {
        // Only the subdomain and the option are checked; the view, listener and step are stored as
        // given.
        if (StringUtils.isEmpty(subdomain)) {
            throw new IllegalArgumentException("Subdomain cannot be empty");
        }

        if (authenticationOption == null) {
            throw new IllegalArgumentException("AuthenticationOption cannot be null");
        }

        this.subdomain = subdomain;
        this.authenticationOption = authenticationOption;
        this.view = view;
        this.actionListener = actionListener;
        this.authenticationStep = authenticationStep;
        // Runs last so the fields it reads are already set; an option whose provider is not one of
        // the three OAuth kinds makes the constructor throw IllegalArgumentException.
        init();
    }

    private Observable<AuthenticationResult> authenticateWithOAuthProvider() {
        switch (authenticationOption.getAuthenticationProvider()) {
            case GOOGLE:
                return ZendeskAuth.getInstance().authenticateWithGoogleAccount(subdomain, authenticationOption.getAuthenticationUrl());
            case OFFICE_365:
                return ZendeskAuth.getInstance().authenticateWithOffice365(subdomain, authenticationOption.getAuthenticationUrl());
            case SSO_PROVIDER:
                return ZendeskAuth.getInstance().authenticateWithSsoProvider(subdomain, authenticationOption.getAuthenticationUrl());
            default:
                // Returned as an error stream rather than thrown, so start routes it to
                // ErrorAction and the listener gets onActionError.
                return Observable.error(new IllegalArgumentException("Authentication option does not support OAuth."));
        }
    }

    private void init() {
        switch (authenticationOption.getAuthenticationProvider()) {
            case GOOGLE:
                view.showGoogleSignInVariant(authenticationOption.canBeBypassedByZendeskCredentials());
                break;
            case OFFICE_365:
                view.showOffice365SignInVariant(authenticationOption.canBeBypassedByZendeskCredentials());
                break;
            case SSO_PROVIDER:
                view.showSsoProviderVariant(authenticationOption.canBeBypassedByZendeskCredentials());
                break;
            default:
                throw new IllegalArgumentException("Authentication option does not support OAuth.");
        }
    }

    @Override
    public void onSignInUsingOAuth() {
        // Uses the listener given at construction; a caller of start may pass a different one, and
        // that listener then receives the outcome instead.
        start(actionListener);
    }

    @Override
    public void onSignInUsingZendeskCredentials() {
        // Reports the step as completed with no result, leaving the next step to the listener.
        actionListener.onActionCompleted(authenticationStep);
    }

    @Override
    public void start(AuthenticationInteraction.ActionListener listener) {
        // Each call starts a fresh provider sign-in; the two actions capture view, listener and
        // step, so their callbacks do not go back through the presenter.
        authenticateWithOAuthProvider()
                .subscribeOn(SchedulerHolder.getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new AuthenticationResultAction(view, listener, authenticationStep),
                        new ErrorAction(listener, authenticationStep));
    }

    private static class ErrorAction implements Action1<Throwable> {

        private final AuthenticationInteraction.ActionListener actionListener;

        private final AuthenticationInteraction.AuthenticationStep authenticationStep;

        ErrorAction(AuthenticationInteraction.ActionListener actionListener,
                           AuthenticationInteraction.AuthenticationStep authenticationStep) {
            this.actionListener = actionListener;
            this.authenticationStep = authenticationStep;
        }

        @Override
        public void call(Throwable throwable) {
            // The throwable is dropped; the listener only learns which step failed.
            actionListener.onActionError(authenticationStep);
        }
    }

    private static class AuthenticationResultAction implements Action1<AuthenticationResult> {

        private static final String TAG = "AuthenticationResultAction";

        private final AuthenticationInteraction.ActionListener actionListener;

        private final AuthenticationInteraction.AuthenticationStep authenticationStep;

        private final OAuthRedirectContract.OAuthView view;

        AuthenticationResultAction(OAuthRedirectContract.OAuthView view,
                                   AuthenticationInteraction.ActionListener actionListener,
                                   AuthenticationInteraction.AuthenticationStep authenticationStep) {
            this.view = view;
            this.actionListener = actionListener;
            this.authenticationStep = authenticationStep;
        }

        private void handleAuthenticationResult(AuthenticationResult result) {
            // A SUCCESS result shows the progress indicator and passes the result on; any other
            // type only shows the error message, and the listener is not told.
            if (result.getResultType() == AuthenticationResultType.SUCCESS) {
                Logger.d(TAG, "Successful authentication");
                view.showProgressIndicator(true);
                actionListener.onActionCompletedWithResult(authenticationStep, result);
            } else {
                Logger.d(TAG, "Invalid authentication");
                view.showErrorMessage();
            }
        }

        @Override
        public void call(AuthenticationResult result) {
            handleAuthenticationResult(result);
        }
    }

}
