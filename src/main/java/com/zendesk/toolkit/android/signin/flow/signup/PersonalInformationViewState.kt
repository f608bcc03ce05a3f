/*
 * Holds the create-account button enabled flag and the subdomain validation result.
 */
package com.zendesk.toolkit.android.signin.flow.signup

internal data class PersonalInformationViewState(val createAccountButtonEnabled: Boolean, val subdomainState: ValidationResult)
