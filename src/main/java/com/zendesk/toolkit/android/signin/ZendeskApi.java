/*
 * Contract for the sign-in network calls used in this package: subdomain lookup, logout, subdomain
 * availability, sign-up, profile fetch, and three ways to get an authentication. The credential,
 * Google-token and verification-code calls emit the raw retrofit Response, so that
 * ZendeskAccountMapper can check the status code and role before it builds an account. The other
 * calls emit mapped models, and logout returns nothing.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.signup.SignupPayload;

import retrofit2.Response;

import rx.Observable;

interface ZendeskApi {

    Observable<AuthenticationOptionResult> lookupSubdomain(String subdomain);
    void logout(String subdomain, String authenticationToken);

    Observable<Boolean> isSubdomainAvailable(String signupDomain, String subdomain);
    Observable<UserProfile> getUserProfile(ZendeskAccount account);
    /**
     * Emits the response wrapped in AuthenticationWrapper, which mapFromAuthenticationWrapper
     * unwraps; the other two authentication calls emit Authentication directly, which
     * mapFromAuthentication reads.
     */
    Observable<Response<AuthenticationWrapper>> authenticateWithZendeskCredentials(String subdomain,
                                                                                   String clientId,
                                                                                   String email,
                                                                                   String password,
                                                                                   String deviceName,
                                                                                   String deviceId);

    Observable<Response<Authentication>> exchangeGoogleTokenForZendesk(String subdomain,
                                                                       String clientId,
                                                                       String email,
                                                                       String googleIdToken,
                                                                       String deviceName,
                                                                       String deviceId);

    /**
     * The final Boolean has the same type that
     * TwoFactorAuthenticationChannel.isTwoStepVerification returns, and that method is true only
     * for EMAIL.
     */
    Observable<Response<Authentication>> sendVerificationCodeForTwoFactorAuthentication(String subdomain,
                                                                                        String clientId,
                                                                                        String twoFactorAuthenticationId,
                                                                                        String verificationCode,
                                                                                        String deviceName,
                                                                                        String deviceId,
                                                                                        Boolean isTwoStepVerification);
    Observable<ApplicationToken> exchangeZendeskAccountByApplicationToken(String subdomain,
                                                                          AppConfiguration app);

    /**
     * signupDomain is the domain the signup provider is built for; the provider fetches the
     * authorisation token for it from SignupAuthorizationTokenProvider.getToken().
     */
    Observable<SignupResult> signup(String signupDomain, SignupPayload signupPayload);
}
