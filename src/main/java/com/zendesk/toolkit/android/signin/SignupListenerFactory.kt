/*
 * Gives the current sign-up listener by reading it through ZendeskAuth's main dependency provider.
 */
package com.zendesk.toolkit.android.signin

/**
 * The sign-up listener the app gave in its [SignInSettings], read from the main dependency
 * provider each time.
 */
internal object SignupListenerFactory {

    /**
     * Not cached: each read asks the provider again, so a changed provider is picked up.
     */
    val signupListener: SignupListener
        get() = ZendeskAuth.getInstance().mainDependencyProvider.provideSignupListener()
}
