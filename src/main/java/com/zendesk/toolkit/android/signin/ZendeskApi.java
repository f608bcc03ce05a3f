package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.signup.SignupPayload;

import retrofit2.Response;

import rx.Observable;

/**
 * Network operations used for sign-in and signup; every call except logout returns an Observable.
 */
interface ZendeskApi {

    Observable<AuthenticationOptionResult> lookupSubdomain(String email);
    void logout(String subdomain, String bearerToken);

    Observable<Boolean> isSubdomainAvailable(String subdomain, String authToken);
    Observable<UserProfile> getUserProfile(ZendeskAccount account);
    /**
     * The raw Response is returned so that ZendeskAccountMapper can check the status code before
     * it maps the body.
     */
    Observable<Response<AuthenticationWrapper>> authenticateWithZendeskCredentials(String subdomain,
                                                                                   String email,
                                                                                   String password,
                                                                                   String authHeader,
                                                                                   String scope,
                                                                                   String twoFactorShortCode);

    Observable<Response<Authentication>> exchangeGoogleTokenForZendesk(String subdomain,
                                                                       String clientId,
                                                                       String clientSecret,
                                                                       String token,
                                                                       String authHeader,
                                                                       String scope);

    /**
     * isTwoStepVerification comes from TwoFactorAuthenticationChannel and is true only for the
     * email channel.
     */
    Observable<Response<Authentication>> sendVerificationCodeForTwoFactorAuthentication(String subdomain,
                                                                                        String token,
                                                                                        String authHeader,
                                                                                        String trigger,
                                                                                        String accountEmail,
                                                                                        String language,
                                                                                        Boolean isTwoStepVerification);
    Observable<ApplicationToken> exchangeZendeskAccountByApplicationToken(String subdomain,
                                                                          AppConfiguration payload);

    /**
     * authorities is the authorisation header value, such as the bearer token from
     * SignupAuthorizationTokenProvider.getToken().
     */
    Observable<SignupResult> signup(String authorities, SignupPayload signupPayload);
}
