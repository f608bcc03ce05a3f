/*
 * Public singleton entry point to the sign-in toolkit; most of its methods forward to a
 * ZendeskAuthDelegate created by init. Before init, every method that goes through getDelegate
 * throws IllegalStateException. getInstance, setDebug and isInitialized work without init, and
 * getMainDependencyProvider returns null until then. init first checks that the host app's
 * toolkit_oauth_scheme resource matches the configured OAuth scheme, then builds the dependency
 * provider and the delegate from the settings. Calling init again replaces both, so listeners set
 * on the earlier delegate are no longer used.
 */
package com.zendesk.toolkit.android.signin;

import android.app.Application;
import android.content.Context;

import com.zendesk.api2.model.signup.SignupPayload;

import java.util.Locale;

import rx.Observable;

/**
 * One-stop shopping for all ZendeskAuth needs.
 */
public final class ZendeskAuth {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static final ZendeskAuth instance = new ZendeskAuth();

    /**
     * Null until init; isInitialized and getDelegate test this field.
     */
    private ZendeskAuthDelegate zendeskAuthDelegate;
    private MainDependencyProvider mainDependencyProvider;

    private ZendeskAuth() {
        // Hidden Singleton
    }

    /**
     * Gate for every delegated call, so a missing init fails fast with a clear message instead of
     * a NullPointerException.
     */
    private ZendeskAuthDelegate getDelegate() {
        if (zendeskAuthDelegate == null) {
            throw new IllegalStateException("ZendeskAuth must be initialized first.");
        }
        return zendeskAuthDelegate;
    }

    public static ZendeskAuth getInstance() {
        return instance;
    }

    /**
     * Static, so it can be called before init. It switches the HTTP client's debug mode, the
     * adapter log level and Logger output together.
     */
    public static void setDebug(boolean debug) {
        ZendeskAuthDelegate.setDebug(debug);
    }

    private void validateHostApplication(Context context, AppConfiguration appConfiguration) {
        // The resource value is compared with String.equals, so a null scheme in the configuration
        // fails the check.
        String expectedOAuthScheme = context.getString(R.string.toolkit_oauth_scheme);
        String submittedOAuthScheme = appConfiguration.getOAuthScheme();
        if (!expectedOAuthScheme.equals(submittedOAuthScheme)) {
            // The message quotes the configured scheme, which is the value the resource has to
            // take.
            String errorMessage = String.format(Locale.ENGLISH, "Your project must override the string toolkit_oauth_scheme and use the value %s", submittedOAuthScheme);
            throw new IllegalStateException(errorMessage);
        }
    }

    public Observable<AuthenticationResult> authenticateWithGoogleAccount(String subdomain, String authenticationUrl) {
        return getDelegate().authenticateWithGoogleAccount(subdomain, authenticationUrl);
    }

    public Observable<AuthenticationResult> authenticateWithOffice365(String subdomain, String authenticationUrl) {
        return getDelegate().authenticateWithOffice365(subdomain, authenticationUrl);
    }

    public Observable<AuthenticationResult> authenticateWithSsoProvider(String subdomain, String authenticationUrl) {
        return getDelegate().authenticateWithSsoProvider(subdomain, authenticationUrl);
    }

    public Observable<AuthenticationResult> authenticateWithZendeskCredentials(String subdomain, String email, String password) {
        return getDelegate().authenticateWithZendeskCredentials(subdomain, email, password);
    }

    public Observable<ApplicationToken> exchangeAuthenticatedAccountByApplicationToken(AppConfiguration app) {
        return getDelegate().exchangeAuthenticatedAccountByApplicationToken(app);
    }

    public ZendeskAccount getAuthenticatedAccount() {
        return getDelegate().getAuthenticatedAccount();
    }

    public Observable<AuthenticationOptionResult> getDefaultAuthenticationOption(String subdomain) {
        return getDelegate().getDefaultAuthenticationOption(subdomain);
    }

    MainDependencyProvider getMainDependencyProvider() {
        return mainDependencyProvider;
    }

    public Observable<UserProfile> getUserProfileForAuthenticatedAccount() {
        return getDelegate().getUserProfileForAuthenticatedAccount();
    }

    /**
     * ZendeskAuth MUST be initialized before any of its functionalities are used.
     *
     * @param application  the application instance of ZendeskAuth Host App
     * @param signInSettings the sign-in settings, including the app configuration
     */
    public void init(Application application, SignInSettings signInSettings) {
        // Validation runs first, so a mismatched scheme throws before either field changes and
        // leaves any earlier initialization in place.
        validateHostApplication(application, signInSettings.getAppConfiguration());

        // The app configuration is passed separately and also inside signInSettings.
        mainDependencyProvider = new ZendeskAuthMainDependencyProvider(application, signInSettings.getAppConfiguration(), signInSettings);

        // Building the delegate loads the stored account and registers its listener wrappers, so
        // isLoggedIn and the other calls work right after init.
        zendeskAuthDelegate = new ZendeskAuthDelegate(mainDependencyProvider);
    }

    /**
     * Indicates whether {@link #init(Application, SignInSettings)} of this class has already been called.
     * @return {@code true} if {@link #init(Application, SignInSettings)} was already called, {@code false} otherwise.
     */
    public boolean isInitialized() {
        return zendeskAuthDelegate != null;
    }

    /**
     * Indicates if there is a user logged in.
     *
     * @return {@code true} when there is an user logged in, {@code false} otherwise.
     */
    public boolean isLoggedIn() {
        return getDelegate().isLoggedIn();
    }

    public Observable<Boolean> isSubdomainAvailable(String signupDomain, String subdomain) {
        return getDelegate().isSubdomainAvailable(signupDomain, subdomain);
    }

    public void logout() {
        // logout and notifyAuthenticationTokenRevoked both lock the singleton, so they cannot
        // interleave. Each sets the delegate's revoked flag and then clears the store, and the
        // lock keeps one call's flag from leaking into the other's notification.
        synchronized (this) {
            getDelegate().logout();
        }
    }

    public void notifyAuthenticationTokenRevoked() {
        synchronized (this) {
            getDelegate().notifyTokenRevoked();
        }
    }

    public Observable<AuthenticationResult> sendVerificationCodeForTwoFactorAuthentication(String subdomain, String twoFactorAuthenticationId, String verificationCode, Boolean rememberDevice) {
        return getDelegate().sendVerificationCodeForTwoFactorAuthentication(subdomain, twoFactorAuthenticationId, verificationCode, rememberDevice);
    }

    public void setAuthenticatedAccount(ZendeskAccount zendeskAccount) {
        // The delegate ignores a null or invalid account without error, so this call cannot be
        // used to log out.
        getDelegate().setAuthenticatedAccount(zendeskAccount);
    }

    public void setLoginListener(LoginListener loginListener) {
        getDelegate().setLoginListener(loginListener);
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        getDelegate().setLogoutListener(logoutListener);
    }

    public Observable<SignupResult> signup(String signupDomain, SignupPayload signupPayload) {
        return getDelegate().signup(signupDomain, signupPayload);
    }
}
