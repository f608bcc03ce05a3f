/*
 * Splits typed subdomain input at its first dot into a subdomain and an optional domain.
 */
package com.zendesk.toolkit.android.signin.flow.signup

internal data class SignupUrlParts(
    val subdomain: String,
    val domain: String?
) {
    companion object {
        private const val DELIMITER = "."

        /**
         * With limit 2, "acme.example.com" gives subdomain "acme" and domain "example.com". A
         * plain "acme" gives a null domain.
         */
        fun parse(subdomainInput: String): SignupUrlParts {
            val subdomainParts = subdomainInput.split(DELIMITER, limit = 2)
            val subdomain = subdomainParts[0]
            val domain = if (subdomainParts.size > 1) subdomainParts[1] else null

            return SignupUrlParts(subdomain, domain)
        }
    }
}
