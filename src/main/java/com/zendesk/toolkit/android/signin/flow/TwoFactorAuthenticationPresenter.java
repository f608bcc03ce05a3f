/*
 * Runs the verification-code step of sign-in for a TwoFactorView. The constructor picks the
 * instruction variant from the channel of the AuthenticationResult it is given. Each submit reads
 * the code from the view, shows the spinner and sends the code through ZendeskAuth on the
 * computation scheduler, handling the answer on the Android main thread.
 * AuthenticationResultAction either hands a result to the ActionListener or treats it as a
 * rejected code, and ExceptionAction handles failures; both reach the view through ViewHandler.
 * The Subscription of the latest request is shared with finish, which cancels it and hides the
 * spinner.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.AuthenticationResult;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.NoNetworkConnectionException;
import com.zendesk.toolkit.android.signin.TwoFactorAuthenticationChannel;
import com.zendesk.toolkit.android.signin.ZendeskAuth;
import com.zendesk.util.StringUtils;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.Observable;
import rx.Subscription;

import scheduler.SchedulerHolder;

class TwoFactorAuthenticationPresenter implements TwoFactorAuthenticationContract.TwoFactorPresenter {

    private final String subdomain;
    /**
     * Not final: setAuthenticationResult replaces it after a rejected code, so the next submit
     * sends the id and channel from the newest result.
     */
    private AuthenticationResult authenticationResult;
    private final TwoFactorAuthenticationContract.TwoFactorView view;
    private final AuthenticationInteraction.ActionListener actionListener;
    private final AuthenticationInteraction.AuthenticationStep authenticationStep;
    private Subscription subscription;

    /**
     * Fields are assigned before the checks, then a null result or a null channel throws
     * IllegalArgumentException. The view is updated from inside the constructor, so its widgets
     * must already exist.
     */
    TwoFactorAuthenticationPresenter(String subdomain, AuthenticationResult authenticationResult,
            TwoFactorAuthenticationContract.TwoFactorView view,
            AuthenticationInteraction.ActionListener actionListener,
            AuthenticationInteraction.AuthenticationStep authenticationStep) {
        this.subdomain = subdomain;
        this.authenticationResult = authenticationResult;
        this.view = view;
        this.actionListener = actionListener;
        this.authenticationStep = authenticationStep;

        if (authenticationResult == null) {
            throw new IllegalArgumentException("AuthenticationResult cannot be null.");
        }

        TwoFactorAuthenticationChannel twoFactorAuthenticationChannel =
                authenticationResult.getTwoFactorAuthenticationChannel();
        if (twoFactorAuthenticationChannel == null) {
            throw new IllegalArgumentException("TwoFactorAuthenticationChannel cannot be null.");
        }
        switch (twoFactorAuthenticationChannel) {
            case APP:
                view.showVariantForTwoFactorAuthenticationUsingApp();
                break;
            case SMS:
                view.showVariantForTwoFactorAuthenticationUsingSms();
                break;
            case EMAIL:
                view.showVariantForTwoStepAuthenticationUsingEmail();
                break;
            // A channel other than APP, SMS or EMAIL leaves the label's layout text in place.
            default:
                break;
        }
    }

    /**
     * With no request made yet, the subscription is null and only the spinner is hidden.
     */
    @Override
    public void finish() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        view.hideLoading();
    }

    void setAuthenticationResult(AuthenticationResult authenticationResult) {
        this.authenticationResult = authenticationResult;
    }

    /**
     * An empty code returns before the spinner is shown, so nothing is sent. The actionListener
     * parameter, not the field, is the one handed to the result handler.
     */
    @Override
    public void start(AuthenticationInteraction.ActionListener actionListener) {
        String verificationCode = view.getTwoFactorAuthenticationCode();
        if (StringUtils.isEmpty(verificationCode)) {
            return;
        }
        view.showLoading();

        TwoFactorAuthenticationChannel twoFactorAuthenticationChannel =
                authenticationResult.getTwoFactorAuthenticationChannel();
        // A missing channel counts as not two-step, so false is sent.
        Boolean twoStepVerification = (twoFactorAuthenticationChannel != null) &&
                twoFactorAuthenticationChannel.isTwoStepVerification();
        String twoFactorAuthenticationId = authenticationResult.getTwoFactorAuthenticationId();

        Observable<AuthenticationResult> observable = ZendeskAuth.getInstance()
                .sendVerificationCodeForTwoFactorAuthentication(subdomain, twoFactorAuthenticationId,
                        verificationCode, twoStepVerification);
        // subscribeOn runs the request off the main thread, and observeOn brings the result and
        // any error back to the main thread, where the view can be touched. The subscription is
        // kept so finish can cancel it.
        subscription = observable.subscribeOn(SchedulerHolder.getComputationScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AuthenticationResultAction(view, this, actionListener, authenticationStep),
                        new ExceptionAction(view));
    }

    @Override
    public void submitTwoFactorAuthenticationCode() {
        start(actionListener);
    }

    /**
     * NoNetworkConnectionException only stops the spinner and keeps the typed code. Any other
     * error clears the input and shows the invalid-code message.
     */
    private static class ExceptionAction extends ViewHandler implements Action1<Throwable> {

        ExceptionAction(TwoFactorAuthenticationContract.TwoFactorView view) {
            super(view);
        }

        @Override
        public void call(Throwable exception) {
            if (exception instanceof NoNetworkConnectionException) {
                hideLoading();
            } else {
                showErrorMessage();
            }
        }

    }

    /**
     * View updates shared by both handlers. showErrorMessage hides the spinner, then clears and
     * refocuses the input before showing the message.
     */
    private static class ViewHandler {

        private final TwoFactorAuthenticationContract.TwoFactorView view;

        ViewHandler(TwoFactorAuthenticationContract.TwoFactorView view) {
            this.view = view;
        }

        void hideLoading() {
            view.hideLoading();
        }

        void showErrorMessage() {
            view.hideLoading();
            view.clearInput();
            view.showErrorMessage();
        }

    }

    private static class AuthenticationResultAction extends ViewHandler implements Action1<AuthenticationResult> {

        private final TwoFactorAuthenticationPresenter presenter;
        private final AuthenticationInteraction.ActionListener actionListener;
        private final AuthenticationInteraction.AuthenticationStep authenticationStep;

        AuthenticationResultAction(TwoFactorAuthenticationContract.TwoFactorView view,
                TwoFactorAuthenticationPresenter presenter,
                AuthenticationInteraction.ActionListener actionListener,
                AuthenticationInteraction.AuthenticationStep authenticationStep) {
            super(view);
            this.presenter = presenter;
            this.actionListener = actionListener;
            this.authenticationStep = authenticationStep;
        }

        /**
         * The five listed types, TWO_FACTOR_AUTHENTICATION among them, are stored on the presenter
         * and shown as a rejected code. For example, a WRONG_CREDENTIALS result replaces
         * authenticationResult and clears the field. Every other type completes this step through
         * the ActionListener.
         */
        private void handleAuthenticationResult(AuthenticationResult authenticationResult) {
            AuthenticationResultType resultType = authenticationResult.getResultType();
            switch (resultType) {
                case BAD_REQUEST_ERROR:
                case ERROR:
                case WRONG_CREDENTIALS:
                case INVALID_ROLE:
                case TWO_FACTOR_AUTHENTICATION:
                    presenter.setAuthenticationResult(authenticationResult);
                    showErrorMessage();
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
