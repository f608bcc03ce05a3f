/*
 * Carries out ZendeskAuth's operations. It takes the account store, the network API and the OAuth
 * provider from a MainDependencyProvider and chains their calls. A successful sign-in saves the
 * response as the stored account and then notifies login listeners. Removing the account from the
 * store calls back onAccountRemoved, which notifies logout listeners. The isTokenRevoked flag
 * connects the logout paths to that callback and decides whether LogoutListenerWrapper asks the
 * server to log the token out. The user's own listeners sit behind wrappers registered once in the
 * constructor, so they can later be replaced or left null.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.ZendeskClient;
import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.signup.SignupPayload;
import com.zendesk.logger.Logger;

import retrofit2.Response;

import rx.Observable;

import scheduler.SchedulerHolder;

class ZendeskAuthDelegate implements ZendeskAccountStore.AccountRemovedListener {

    private static final String TAG = "ZendeskAuthDelegate";

    private final String clientId;
    private final String deviceId;
    private final String deviceName;
    private final AuthenticationListenerManager authenticationListenerManager;
    private final ZendeskApi zendeskApi;
    private final ZendeskAccountStore zendeskAccountStore;
    private final OAuthProvider oAuthProvider;
    private final LoginListenerWrapper loginListener;
    private final LogoutListenerWrapper logoutListener;
    /**
     * Written true only by notifyTokenRevoked and reset to false by clearAccountAndRevokeToken and
     * onAccountRemoved. It is read only in onAccountRemoved.
     */
    private boolean isTokenRevoked;

    ZendeskAuthDelegate(MainDependencyProvider dependencyProvider) {
        this.zendeskAccountStore = dependencyProvider.provideAuthenticationStore();
        this.oAuthProvider = dependencyProvider.provideOAuthProvider();
        this.clientId = dependencyProvider.provideClientId();
        this.deviceName = dependencyProvider.provideDeviceName();
        this.deviceId = dependencyProvider.provideDeviceId();
        this.authenticationListenerManager = dependencyProvider.provideAuthenticationListenerManager();
        // The authentication handler is taken from the dependency provider and passed into the
        // ZendeskApi built here.
        this.zendeskApi = dependencyProvider.provideZendeskApi(dependencyProvider.provideAuthenticationHandler());
        this.loginListener = new LoginListenerWrapper();
        // The logout wrapper holds zendeskApi so it can log the previous token out on the server.
        this.logoutListener = new LogoutListenerWrapper(zendeskApi);

        // The wrappers are registered before any user listener exists, so setLoginListener and
        // setLogoutListener only swap the inner reference later.
        authenticationListenerManager.setLoginListener(loginListener);
        authenticationListenerManager.setLogoutListener(logoutListener);
        // Registered before the store is first loaded below, so every later clear() reaches
        // onAccountRemoved.
        zendeskAccountStore.setAccountRemovedListener(this);

        initializeAccountStore();
    }

    private void initializeAccountStore() {
        // Only loads and logs the account. A null or invalid account is treated as no login and is
        // not removed.
        ZendeskAccount account = zendeskAccountStore.load();

        if (account == null || !account.isValid()) {
            Logger.d(TAG, "Initializing with no account authenticated");
        } else {
            Logger.d(TAG, "Initializing with account: \n" + account.toString());
        }
    }

    static void setDebug(boolean debug) {
        ZendeskClient.setDebug(debug);
        ZendeskApiProvider.setDebug(debug);
        Logger.setLoggable(debug);
    }

    private Observable<AuthenticationResult> processAuthenticationResponse(String subdomain,
            Observable<Response<Authentication>> response) {
        // Order matters. The save action runs for each response before mapping, and login
        // listeners are notified only after the mapped result exists, so they run after the save
        // has happened.
        return response
                .doOnNext(new ActionSaveAuthenticationResponseAsAccount(zendeskAccountStore, subdomain))
                .map(new FunctionResponseAuthenticationToAuthenticationResult())
                .doOnNext(new NotifyLoginAction(authenticationListenerManager));
    }

    private Observable<AuthenticationResult> processAuthenticationWrapperResponse(String subdomain,
                                                                                  Observable<Response<AuthenticationWrapper>> response) {
        // Same chain as above for the wrapper response type returned by credential login.
        return response
                .doOnNext(new ActionSaveAuthenticationWrapperResponseAsAccount(zendeskAccountStore, subdomain))
                .map(new FunctionResponseAuthenticationWrapperToAuthenticationResult())
                .doOnNext(new NotifyLoginAction(authenticationListenerManager));
    }

    /**
     * Clearing with isTokenRevoked false makes onAccountRemoved report the token as not revoked, so
     * the wrapper revokes the token on the server.
     */
    private void clearAccountAndRevokeToken() {
        isTokenRevoked = false;
        zendeskAccountStore.clear();
    }

    Observable<AuthenticationResult> authenticateWithGoogleAccount(String subdomain, String authenticationUrl) {
        // Only the Google flow switches to the computation scheduler, so
        // GoogleOAuthObservableBuilder runs there rather than on the thread that delivered the
        // OAuth result.
        return oAuthProvider.signInWithGoogle(authenticationUrl, deviceName, deviceId, subdomain)
                .observeOn(SchedulerHolder.getComputationScheduler())
                .flatMap(new GoogleOAuthObservableBuilder(zendeskAccountStore, authenticationListenerManager, zendeskApi, subdomain, clientId, deviceName, deviceId));
    }

    Observable<AuthenticationResult> authenticateWithOffice365(String subdomain, String authenticationUrl) {
        // Office 365 and SSO share DefaultAuthenticationResultObservableBuilder and stay on the
        // thread of the OAuth result.
        return oAuthProvider.signInWithOffice365(authenticationUrl, deviceName, deviceId, subdomain)
                .flatMap(new DefaultAuthenticationResultObservableBuilder(subdomain, zendeskAccountStore, authenticationListenerManager));
    }

    Observable<AuthenticationResult> authenticateWithSsoProvider(String subdomain, String authenticationUrl) {
        return oAuthProvider.signInWithSsoProvider(authenticationUrl, deviceName, deviceId, subdomain)
                .flatMap(new DefaultAuthenticationResultObservableBuilder(subdomain, zendeskAccountStore, authenticationListenerManager));
    }

    Observable<AuthenticationResult> authenticateWithZendeskCredentials(String subdomain, String email, String password) {
        return processAuthenticationWrapperResponse(subdomain, zendeskApi.authenticateWithZendeskCredentials(subdomain, clientId, email, password, deviceName, deviceId));
    }

    Observable<ApplicationToken> exchangeAuthenticatedAccountByApplicationToken(AppConfiguration app) {
        // A null app throws IllegalArgumentException, then a missing login throws
        // IllegalStateException; both are thrown synchronously and not through the Observable.
        if (app == null) {
            throw new IllegalArgumentException("Zendesk application cannot be null");
        }

        // getAuthenticatedAccount never returns null, so isValid can be called directly.
        ZendeskAccount zendeskAccount = getAuthenticatedAccount();

        if (!zendeskAccount.isValid()) {
            throw new IllegalStateException("There's no authenticated account to exchange.");
        }

        String subdomain = zendeskAccount.getSubdomain();

        return zendeskApi.exchangeZendeskAccountByApplicationToken(subdomain, app);
    }

    ZendeskAccount getAuthenticatedAccount() {
        ZendeskAccount zendeskAccount = zendeskAccountStore.load();
        // An empty account stands in for no login, so callers test isValid instead of null.
        return zendeskAccount == null ? ZendeskAccount.emptyAccount() : zendeskAccount;
    }

    Observable<AuthenticationOptionResult> getDefaultAuthenticationOption(String subdomain) {
        return zendeskApi.lookupSubdomain(subdomain);
    }

    public Observable<UserProfile> getUserProfileForAuthenticatedAccount() {
        // With no login, an empty account reaches getUserProfile, which answers with an empty
        // profile after its connectivity check.
        return zendeskApi.getUserProfile(getAuthenticatedAccount());
    }

    boolean isLoggedIn() {
        ZendeskAccount zendeskAccount = zendeskAccountStore.load();
        // Reads the store on each call, so it reflects saves and clears made by any path.
        return zendeskAccount != null && zendeskAccount.isValid();
    }

    Observable<Boolean> isSubdomainAvailable(String signupDomain, String subdomain) {
        return zendeskApi.isSubdomainAvailable(signupDomain, subdomain);
    }

    void logout() {
        // Uses the not-revoked path. The clear in this path leads LogoutListenerWrapper to send
        // the old token to zendeskApi.logout.
        clearAccountAndRevokeToken();
    }

    /**
     * Marks the current authentication token as revoked and clears the stored account,
     * so that listeners are notified of the logout without revoking the token again.
     */
    void notifyTokenRevoked() {
        Logger.d(TAG, "Authentication token is revoked");
        // The flag must be set before clear(), because clear() calls onAccountRemoved
        // synchronously. The flag then reports the token as revoked, which skips revoking the
        // token a second time.
        isTokenRevoked = true;
        zendeskAccountStore.clear();
    }

    @Override
    public void onAccountRemoved(ZendeskAccount previousAccount) {
        authenticationListenerManager.notifyLogout(previousAccount, isTokenRevoked);
        // The flag is reset after each notification so that a later ordinary logout is not treated
        // as having its token revoked already.
        isTokenRevoked = false;
    }

    Observable<AuthenticationResult> sendVerificationCodeForTwoFactorAuthentication(String subdomain, String twoFactorAuthenticationId, String verificationCode, Boolean rememberDevice) {
        return processAuthenticationResponse(subdomain, zendeskApi.sendVerificationCodeForTwoFactorAuthentication(subdomain, clientId, twoFactorAuthenticationId, verificationCode, deviceName, deviceId, rememberDevice));
    }

    void setAuthenticatedAccount(ZendeskAccount zendeskAccount) {
        // Rejected accounts are only logged, and the stored account is left unchanged.
        if (zendeskAccount == null || !zendeskAccount.isValid()) {
            Logger.d(TAG, "Not storing invalid ZendeskAccount");
        } else {
            Logger.d(TAG, "Storing valid ZendeskAccount");
            zendeskAccountStore.save(zendeskAccount);
        }
    }

    void setLoginListener(LoginListener loginListener) {
        // Passing null removes the user listener; the wrapper stays registered and then does
        // nothing.
        this.loginListener.setWrappedListener(loginListener);
    }

    void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener.setWrappedListener(logoutListener);
    }

    Observable<SignupResult> signup(String signupDomain, SignupPayload signupPayload) {
        return zendeskApi.signup(signupDomain, signupPayload);
    }

    /**
     * Stable registration target for the listener manager. On each onLogin it checks whether a
     * user listener is currently set.
     */
    private static class LoginListenerWrapper implements LoginListener {

        private LoginListener wrappedListener;

        @Override
        public void onLogin() {
            if (wrappedListener != null) {
                wrappedListener.onLogin();
            }
        }

        void setWrappedListener(LoginListener loginListener) {
            wrappedListener = loginListener;
        }
    }

    /**
     * Runs the server logout itself, so it keeps working when no user listener is set.
     */
    private static class LogoutListenerWrapper implements LogoutListener {

        private static final String TAG = "LogoutListenerWrapper";

        private final ZendeskApi zendeskApi;
        private LogoutListener wrappedListener;

        LogoutListenerWrapper(ZendeskApi zendeskApi) {
            this.zendeskApi = zendeskApi;
        }

        @Override
        public void onLogout(ZendeskAccount previousAccount, boolean tokenRevoked) {
            // When the token was already revoked, the server call is skipped.
            // Otherwise the previous token is sent to logout before the user listener runs.
            if (!tokenRevoked) {

                zendeskApi.logout(previousAccount.getSubdomain(), previousAccount.getAuthenticationToken());
            }

            Logger.d(TAG, "User signed out");

            // A missing user listener only skips the notification; the server logout above has
            // already been requested.
            if (wrappedListener != null) {
                wrappedListener.onLogout(previousAccount, tokenRevoked);
            }
        }

        void setWrappedListener(LogoutListener logoutWrapper) {
            wrappedListener = logoutWrapper;
        }
    }
}
