/*
 * Wraps the ZendeskAuth subdomain-availability and signup calls and subscribes them on the io
 * scheduler, so the network work runs off the main thread. Results can arrive off the main thread
 * too, so callers switch to the main thread before updating views, as PersonalInformationPresenter
 * does.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import com.zendesk.api2.model.signup.SignupPayload;
import com.zendesk.toolkit.android.signin.SignupResult;
import com.zendesk.toolkit.android.signin.ZendeskAuth;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class SignupApiClient {

    public static final SignupApiClient INSTANCE = new SignupApiClient();

    private SignupApiClient() {

    }

    public final Observable<Boolean> isSubdomainAvailable(final String domain, final String subdomain) {
        return ZendeskAuth
                .getInstance()
                .isSubdomainAvailable(domain, subdomain)
                .subscribeOn(Schedulers.io());
    }

    public final Observable<SignupResult> signup(final String domain, final SignupPayload signupPayload) {
        return ZendeskAuth
                .getInstance()
                .signup(domain, signupPayload)
                .subscribeOn(Schedulers.io());
    }
}
