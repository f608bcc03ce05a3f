/*
 * Runs suspend blocks at once on the calling thread, without a dispatcher, and passes their
 * outcome on. startCoroutineUndispatched resumes the given continuation itself when the block ends
 * without suspending. undispatchedResult instead returns the value to its caller, or
 * COROUTINE_SUSPENDED when the result comes later. The file-wide suppressions let this code call
 * internal coroutine library members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineIntrinsics {

    @JvmStatic
    fun <R, T> startCoroutineUndispatched(
        startSuspendFunction: suspend (R) -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        val continuation = probeCoroutineCreated(completion)

        val state = try {
            val context = completion.context
            // The context's thread-local elements stay installed only while the block runs
            // synchronously; finally restores them even if it throws.
            val oldValue = updateThreadContext(context, null)
            try {
                startSuspendFunction.startCoroutineUninterceptedOrReturn(receiver, continuation)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // An exception thrown before the first suspension goes to the continuation as a
            // failure rather than to the caller.
            continuation.resumeWith(Result.failure(e))
            return
        }

        // 직접 resumeWith() 호출
        if (state !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            continuation.resumeWith(Result.success(state as T))
        }
    }

    @JvmStatic
    public fun <T, R> undispatchedResult(
        scope: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        var result = try {
            block.startCoroutineUninterceptedOrReturn(receiver, scope)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        // A suspended block later completes scope through its continuation role, so nothing is
        // finished here.
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val result1 = scope.makeCompletingOnce(result)
        return when {
            // COMPLETING_WAITING_CHILDREN means children are still running, so the caller must
            // suspend until they finish.
            result1 === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            result1 is CompletedExceptionally -> throw result1.cause
            else -> result1.unboxState()
        }
    }
}
