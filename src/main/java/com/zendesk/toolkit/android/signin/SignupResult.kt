/*
 * Sign-up progress: loading, success, or a failure that carries a FailureReason.
 */
package com.zendesk.toolkit.android.signin

internal sealed class SignupResult {
    object Loading : SignupResult()
    object Success : SignupResult()
    data class Failure(val reason: FailureReason) : SignupResult()
}
