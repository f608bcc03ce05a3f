/*
 * Implements the sign-in network calls on top of providers handed out by ZendeskApiProvider and
 * turns their tasks into RxJava Observables. Every method except logout first asks the
 * ConnectivityChecker. When there is no connection it returns an Observable that fails with
 * NoNetworkConnectionException, and no provider is built. Providers are fetched on each call by
 * account subdomain or signup domain, so the adapter cache in ZendeskApiProvider decides whether a
 * new HTTP client is built. Results are mapped into the toolkit's own types, and some calls
 * replace failures with fallback values instead of passing the error on.
 */
package com.zendesk.toolkit.android.signin;

import android.content.Context;

import com.zendesk.api2.rx.AuthenticationHandler;
import com.zendesk.api2.ZendeskClient;
import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.lookup.AccountLookup;
import com.zendesk.api2.model.signup.SignupPayload;
import com.zendesk.api2.model.signup.SignupResponse;
import com.zendesk.api2.model.subdomainavailability.SubdomainAvailability;
import com.zendesk.api2.model.user.User;
import com.zendesk.api2.provider.AuthenticationProvider;
import com.zendesk.api2.provider.ResolveProvider;
import com.zendesk.api2.provider.SignupProvider;
import com.zendesk.api2.provider.SubdomainAvailabilityProvider;
import com.zendesk.api2.provider.UserProvider;
import com.zendesk.api2.util.SubdomainUtil;
import com.zendesk.task.ZendeskRxJavaAdapter;
import com.zendesk.util.StringUtils;

import rx.functions.Func1;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;

/**
 * All fields are final and set once in the constructor, so this class keeps no per-call state; any
 * per-domain caching is done by apiProvider.
 */
class ZendeskApiClient implements ZendeskApi {

    /**
     * Used only by logout, which needs a Context to start LogoutService.
     */
    private final Context context;
    /**
     * Used only by the application-token exchange, which reads the current token from it.
     */
    private final AuthenticationHandler authenticationHandler;
    private final ConnectivityChecker connectivityChecker;

    private final ZendeskApiProvider apiProvider;

    ZendeskApiClient(Context context,
            AuthenticationHandler authenticationHandler,
             ConnectivityChecker connectivityChecker,
                     ZendeskApiProvider apiProvider,
                     String userAgentFragment) {
        this.context = context;
        this.authenticationHandler = authenticationHandler;
        this.connectivityChecker = connectivityChecker;
        this.apiProvider = apiProvider;
        // The user-agent fragment goes through a static ZendeskClient call, not through this
        // instance's providers.
        ZendeskClient.setUserAgent(userAgentFragment);
    }

    @Override
    public Observable<Response<AuthenticationWrapper>> authenticateWithZendeskCredentials(String subdomain,
                                                                                          String clientId,
                                                                                          String username,
                                                                                          String password,
                                                                                          String deviceName,
                                                                                          String deviceId) {
        // The check runs before any provider is requested, so an offline call never builds or
        // swaps the cached adapter. The failure is delivered through the Observable, not thrown.
        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        AuthenticationProvider provider = apiProvider.getAuthenticationProvider(subdomain);
        // The Observable emits the Retrofit Response itself and leaves status handling to the
        // caller, which is processAuthenticationWrapperResponse in ZendeskAuthDelegate.
        return ZendeskRxJavaAdapter.toObservable(provider.authenticateWithZendeskCredentialsResponse(clientId, username, password, deviceName, deviceId));
    }

    @Override
    public Observable<Response<Authentication>> exchangeGoogleTokenForZendesk(String subdomain,
                                                                              String clientId,
                                                                              String email,
                                                                              String googleIdToken,
                                                                              String deviceName,
                                                                              String deviceId) {
        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        AuthenticationProvider provider = apiProvider.getAuthenticationProvider(subdomain);
        // Same pattern as credential login, but it emits Response<Authentication> rather than the
        // wrapper type.
        return ZendeskRxJavaAdapter.toObservable(provider.authenticateWithPlayServices(clientId, email, googleIdToken, deviceName, deviceId));
    }

    @Override
    public Observable<ApplicationToken> exchangeZendeskAccountByApplicationToken(final String accountSubdomain,
                                                                                 AppConfiguration app) {
        // Argument errors are thrown at call time, before the connectivity check. So a caller
        // passing an empty subdomain gets IllegalArgumentException even when offline, not an error
        // Observable.
        if (StringUtils.isEmpty(accountSubdomain)) {
            throw new IllegalArgumentException("Invalid subdomain.");
        }

        if (app == null) {
            throw new IllegalArgumentException("Application cannot be null.");
        }

        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        // The exchange service is created from the adapter cached for this subdomain; see
        // ZendeskApiProvider.getExchangeService.
        AuthenticationExchangeService exchangeService = apiProvider.getExchangeService(accountSubdomain);

        // The token argument is evaluated when this method runs, not when the Observable is
        // subscribed. A token that changes in between is not picked up.
        return exchangeService.exchangeZendeskTokenByApplicationToken(
                authenticationHandler.fetchAuthenticationToken(),
                app.getId())
                .map(new Func1<JweToken, ApplicationToken>() {
                    @Override
                    public ApplicationToken call(JweToken token) {
                        // The subdomain is captured from the enclosing call and given to the
                        // mapper alongside the JWE token, which is why the parameter is final.
                        return ApplicationTokenMapper.mapFromJweToken(accountSubdomain, token);
                    }
                });
    }

    @Override
    public Observable<UserProfile> getUserProfile(ZendeskAccount account) {
        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        // An invalid account gives an empty profile instead of an error. This is checked after
        // connectivity, so being offline still fails first.
        if (!account.isValid()) {
            return Observable.just(UserProfile.buildEmpty());
        }

        try {
            // The stored user id is a string. A non-numeric value such as "abc" throws
            // NumberFormatException here, and the catch below returns an empty profile, the same
            // as for an invalid account.
            long userId = Long.parseLong(account.getUserId());

            UserProvider provider = apiProvider.getUserProvider(account.getSubdomain());

            return ZendeskRxJavaAdapter.toObservable(provider.getUserById(userId))
                    .map(new Func1<User, UserProfile>() {
                        @Override
                        public UserProfile call(User user) {
                            // A user without a photo gets "" as the image URL, so UserProfile
                            // never receives null from this path.
                            String userImageUrl = user.getPhoto() == null ? "" : user.getPhoto().getContentUrl();
                            return new UserProfile(user.getName(), userImageUrl);
                        }
                    })
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends UserProfile>>() {
                        @Override
                        public Observable<? extends UserProfile> call(Throwable throwable) {
                            // Only HTTP 401 becomes TokenRevokedException. Other HTTP codes and
                            // non-HTTP errors such as I/O failures pass through unchanged.
                            if (throwable instanceof HttpException) {
                                HttpException exception = (HttpException) throwable;
                                if (exception.code() == 401) {
                                    return Observable.error(new TokenRevokedException());
                                }
                            }
                            return Observable.error(throwable);
                        }
                    });
        } catch (NumberFormatException exception) {
            return Observable.just(UserProfile.buildEmpty());
        }
    }

    @Override
    public Observable<Boolean> isSubdomainAvailable(String signupDomain, String subdomain) {
        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        // Uses the signup adapter keyed by signupDomain, not the adapter for an account subdomain.
        SubdomainAvailabilityProvider provider = apiProvider.getSubdomainAvailabilityProvider(signupDomain);
        return ZendeskRxJavaAdapter.toObservable(provider.isSubdomainAvailable(subdomain))
                .map(new Func1<SubdomainAvailability, Boolean>() {
                    @Override
                    public Boolean call(SubdomainAvailability subdomainAvailability) {
                        // isSuccess decides the answer. The onErrorReturn below turns any error in
                        // the chain into false, so a failed check reads the same as a taken
                        // subdomain.
                        return subdomainAvailability.isSuccess();
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });


    }

    @Override
    public void logout(String subdomain, String authenticationToken) {
        // Returns nothing and skips the connectivity check. The subdomain, token and Context are
        // handed straight to LogoutService.
        LogoutService.logout(context, subdomain, authenticationToken);
    }

    @Override
    public Observable<AuthenticationOptionResult> lookupSubdomain(String subdomain) {
        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        // The input is cleaned once, and the cleaned value is used both to choose the adapter and
        // as the lookup key.
        String cleanedAccount = SubdomainUtil.cleanupSubdomainString(subdomain, true);

        // An IllegalArgumentException raised while building the provider or the Observable is
        // answered with buildForInvalidSubdomain, the same result that any request failure gives
        // below.
        try {
            ResolveProvider provider = apiProvider.getResolveProvider(cleanedAccount);

            return ZendeskRxJavaAdapter.toObservable(provider.lookupAccountResponse(cleanedAccount))
                    .map(new Func1<Response<AccountLookup>, AuthenticationOptionResult>() {
                        @Override
                        public AuthenticationOptionResult call(Response<AccountLookup> accountLookupResponse) {
                            // The whole Response is mapped, so the mapper can look at the HTTP
                            // status as well as the body.
                            return AuthenticationOptionResultMapper.mapFromAccountLookupResponse(accountLookupResponse);
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, AuthenticationOptionResult>() {
                        @Override
                        public AuthenticationOptionResult call(Throwable throwable) {
                            // Every error, including network failures, is reported as an invalid
                            // subdomain. The subscriber never receives onError from this chain.
                            return AuthenticationOptionResult.buildForInvalidSubdomain();
                        }
                    });
        } catch (IllegalArgumentException exception) {
            return Observable.just(AuthenticationOptionResult.buildForInvalidSubdomain());
        }
    }

    @Override
    public Observable<Response<Authentication>> sendVerificationCodeForTwoFactorAuthentication(String subdomain,
                                                                                               String clientId,
                                                                                               String twoFactorAuthenticationId,
                                                                                               String securityCode,
                                                                                               String deviceName,
                                                                                               String deviceId,
                                                                                               Boolean rememberDevice) {
        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        // Same shape as credential login. rememberDevice is passed through as given, null
        // included, and the delegate handles the emitted Response with
        // processAuthenticationResponse.
        AuthenticationProvider provider = apiProvider.getAuthenticationProvider(subdomain);
        return ZendeskRxJavaAdapter.toObservable(provider.sendSecondFactorAuthenticationResponse(clientId, twoFactorAuthenticationId, securityCode, deviceName, deviceId, rememberDevice));
    }

    @Override
    public Observable<SignupResult> signup(String signupDomain, SignupPayload signupPayload) {
        if (!connectivityChecker.hasNetworkConnection()) {
            return Observable.error(new NoNetworkConnectionException());
        }

        // The signup provider carries a signup token looked up per call; see
        // ZendeskApiProvider.getSignupProvider.
        SignupProvider provider = apiProvider.getSignupProvider(signupDomain);
        return ZendeskRxJavaAdapter.toObservable(provider.signup(signupPayload))
                .map(new Func1<SignupResponse, SignupResult>() {
                    @Override
                    public SignupResult call(SignupResponse signupResponse) {
                        // Unlike isSubdomainAvailable, errors are not caught here, so a failed
                        // signup reaches the subscriber as onError.
                        return SignupResponseMapper.INSTANCE.map(signupResponse);
                    }
                });
    }
}
