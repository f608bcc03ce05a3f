/*
 * Builds a not-yet-started coroutine from a suspend function object without dispatching, and lets
 * callers add interception before resuming it. createCoroutineUnintercepted picks a wrapper for
 * the function, and intercepted then returns a dispatched version where the context supports one.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines2

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

@Suppress("UNCHECKED_CAST")
public fun <R, T> ((R, Continuation<T>) -> Any?).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Debug probes may replace completion, so only the probed continuation is used below.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas already are continuations, and create builds a fresh instance bound
    // to receiver and completion.
    return when (this) {
        is BaseContinuationImpl -> create(receiver, probeCompletion)
        else -> {
            val context = probeCompletion.context
            // An empty context has no interceptor, so the restricted wrapper suffices; any other
            // context keeps interceptors reachable.
            if (context === EmptyCoroutineContext)
                CreateCoroutineUnintercepted(probeCompletion as Continuation<Any?>, this, receiver) as Continuation<Unit>
            else
                InterceptedCoroutine(probeCompletion as Continuation<Any?>, context, this, receiver) as Continuation<Unit>
        }
    }
}

/**
 * Only ContinuationImpl instances are intercepted; others, including the restricted wrapper, come
 * back unchanged.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
