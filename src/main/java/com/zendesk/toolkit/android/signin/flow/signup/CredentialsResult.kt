/*
 * Serializable holder for a sign-up work email, password and marketing consent.
 */
package com.zendesk.toolkit.android.signin.flow.signup

import java.io.Serializable

internal data class CredentialsResult(
        val workEmail: String,
        val password: String,
        val marketingConsent: Boolean) : Serializable
