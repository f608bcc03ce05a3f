package com.zendesk.toolkit.android.signin.flow;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.StyleRes;

import com.zendesk.toolkit.android.signin.AppConfiguration;
import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.ZendeskAuth;

/**
 * Entry point for the Authentication Flow exposed by this library.
 * The result of the flow is delivered to the caller through the success and error
 * callback intents; it can be extracted from them using the static utility getters
 * provided by this class.
 */
public final class AuthenticationFlow {

    /**
     * Passing 0 as the theme means no specific style resource.
     */
    public static final int DEFAULT_THEME = 0;

    private AuthenticationFlow() {
    }

    static void authenticateNewAccount(AppConfiguration app, @StyleRes int theme,
            Activity caller, Intent successIntent, Intent errorIntent) {
        AuthenticationActivity.startForCallbackIntent(app, theme, caller, successIntent, errorIntent);
    }

    /**
     * Unwraps the application token out of the container intent passed by this library
     * to the callback intents.
     * Returns null if the input is not a valid content.
     *
     * @param containerIntent A valid container intent passed as response to the caller by this library
     * @return ApplicationToken or null
     */
    public static ApplicationToken getApplicationTokenFromIntent(Intent containerIntent) {
        return AuthenticationResultIntentMapper.extractApplicationTokenFromIntent(containerIntent);
    }

    /**
     * Unwraps the authentication result from the container intent passed by this library
     * to the callback intents.
     * Returns null if the input is not a valid content.
     *
     * @param containerIntent A valid container intent passed as response to the caller by this library
     * @return AuthenticationResultType or null
     */
    public static AuthenticationResultType getAuthenticationResultTypeFromIntent(Intent containerIntent) {
        return AuthenticationResultIntentMapper.extractAuthenticationResultTypeFromIntent(containerIntent);
    }

    private static void showAccountPicker(AppConfiguration app, @StyleRes int theme,
            Activity caller, Intent successIntent, Intent errorIntent) {
        AccountPickerActivity.startForCallbackIntent(app, theme, caller, successIntent, errorIntent);
    }

    /**
     * The account picker is shown only if it is asked for and an account is already signed in;
     * otherwise a new sign-in starts.
     */
    static public void startForCallbackIntent(AppConfiguration app, @StyleRes int theme,
            Activity caller, Intent successIntent, Intent errorIntent, boolean shouldDisplayAccountPicker) {

        if (shouldDisplayAccountPicker && ZendeskAuth.getInstance().isLoggedIn()) {
            showAccountPicker(app, theme, caller, successIntent, errorIntent);
        } else {
            authenticateNewAccount(app, theme, caller, successIntent, errorIntent);
        }
    }
}
