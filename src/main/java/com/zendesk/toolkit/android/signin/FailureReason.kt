/*
 * Why sign-in failed: either an HTTP status code or a thrown exception.
 */
package com.zendesk.toolkit.android.signin

sealed class FailureReason {
    data class HttpError(val code: Int) : FailureReason()
    data class Error(val exception: Throwable) : FailureReason()
}
