/*
 * Holds the three sign-up form values captured when create account is tapped.
 */
package com.zendesk.toolkit.android.signin.flow.signup

internal data class PersonalInformation(val fullName: String,
                                        val phoneNumber: String,
                                        val subdomain: String)
