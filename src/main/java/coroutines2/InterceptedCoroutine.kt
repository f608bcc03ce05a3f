/*
 * Runs the same two-step state machine as the restricted wrapper, but on ContinuationImpl carrying
 * the caller's context. Because it has that context, intercepted() can wrap it with the context's
 * interceptor, so resumes may be dispatched.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines2

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class InterceptedCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<*, *, *>,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {
    /**
     * 0 before block runs, 1 while it may be suspended, 2 once done.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                label = 1
                // Rethrowing here turns a failed start into failure of the coroutine without
                // calling block.
                result.getOrThrow() // just rethrow exception if it happened, ignoring the result
                @Suppress("UNCHECKED_CAST")
                (block as Function2<Any?, Continuation<Any?>, Any?>)(receiver, this)
            }
            // Reached only when block returned the suspended marker and was later resumed.
            1 -> {
                label = 2
                result.getOrThrow() // the result of the block after it had suspended
            }
            else -> error("This coroutine had already completed")
        }
}
