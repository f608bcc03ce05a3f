/*
 * Watches for an SSO button tap that fails to move the sign-in flow onward and reports it through
 * ErrorLogger as an SSOInitException. Fragment pause and resume calls feed a BehaviorSubject of
 * visibility flags. onSsoButtonClick starts a two-second timer that a lasting pause can cancel,
 * while a credentials click or a sign-in error cancels it outright. The subscription field is the
 * only handle on the timer and also stops a second timer from starting.
 */
package com.zendesk.toolkit.android.signin.flow;

import com.zendesk.toolkit.android.signin.ErrorLogger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

import rx.subjects.BehaviorSubject;

final class NavigationIssueLogger {

    @Deprecated
    private static final String TAG = OAuthRedirectFragment.class.getSimpleName();
    private static final Companion Companion = new Companion();

    /**
     * Starts at false and replays its latest flag to each new subscriber, so the debounced stream
     * in onSsoButtonClick sees the current state at once.
     */
    private final BehaviorSubject<Boolean> oauthRedirectUiVisible;

    private final ErrorLogger errorLogger;

    private Subscription subscription;

    public NavigationIssueLogger(ErrorLogger errorLogger) {
        this.errorLogger = errorLogger;
        oauthRedirectUiVisible = BehaviorSubject.create(false);
    }

    private final void cancelTimer() {
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Cleared here because unsubscribing does not run doAfterTerminate, and a handle left
        // behind would make onSsoButtonClick return early on every later tap.
        this.subscription = null;
    }

    public final void onCredentialsSignInButtonClick() {
        errorLogger.logMessage(TAG, "Sign-in with Zendesk credentials button clicked");
        cancelTimer();

    }

    public final void onFragmentPaused() {
        errorLogger.logMessage(TAG, "paused");
        this.oauthRedirectUiVisible.onNext(Boolean.FALSE);
    }

    public final void onFragmentResumed() {
        errorLogger.logMessage(TAG, "resumed");
        this.oauthRedirectUiVisible.onNext(Boolean.TRUE);
    }

    public final void onSignInError() {
        errorLogger.logMessage(TAG, "Sign in error");
        cancelTimer();

    }

    public final void onSsoButtonClick() {
        errorLogger.logMessage(TAG, "SSO button clicked");
        if (this.subscription != null) {
            return;
        }
        // Log an error if the OAuth redirect UI has not become visible within two seconds.
        // The field is stored after subscribe returns, so the clear in the termination callback
        // below would be overwritten if the chain ended synchronously.
        this.subscription = Observable.timer(2L, TimeUnit.SECONDS).takeUntil(this.oauthRedirectUiVisible.debounce(500L, TimeUnit.MILLISECONDS).filter(visible -> !visible)).doAfterTerminate(() -> {
            // Runs once the timer has fired or the pause stream has ended it, so a later tap can
            // start a new timer.
            this.subscription = null;
        }).subscribe(tick -> {
            // Only reached when the timer fires first, and resume flags are filtered out so they
            // never cancel it. A pause at 1.2 s passes the 500 ms debounce at 1.7 s and cancels
            // the timer, while a pause at 1.6 s would only pass it at 2.1 s, after the error is
            // logged.
            errorLogger.logException(new SSOInitException());
        });
    }

    private static final class Companion {

        private Companion() {
        }

        public final String getTAG() {
            return NavigationIssueLogger.TAG;
        }
    }

    private static final class SSOInitException extends RuntimeException {

        public SSOInitException() {
            super("Tapping the SSO button didn't navigate to the next authentication step");
        }
    }
}
