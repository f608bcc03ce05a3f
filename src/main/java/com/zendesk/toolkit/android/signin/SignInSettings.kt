package com.zendesk.toolkit.android.signin

/**
 * Contains the settings used to configure sign-in.
 *
 * @param googleServerClientIdProvider An instance of [GoogleServerClientIdProvider] for Google sign-in configuration.
 * @param signupListener A [SignupListener] used to listen for sign-ups
 * @param appConfiguration Settings that are specific to your application
 * @param errorLogger An optional [ErrorLogger] used for reporting internal exceptions thrown in the library.
 */
public data class SignInSettings @JvmOverloads constructor(
    val googleServerClientIdProvider: GoogleServerClientIdProvider,
    val signupListener: SignupListener = SignupListener.NO_OP,
    val appConfiguration: AppConfiguration,
    val errorLogger: ErrorLogger? = null,
)
