/*
 * Starts a coroutine from a suspending block with a receiver, delivering its result or exception
 * to completion.
 */
package coroutines;

import kotlin.Result;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.internal.Intrinsics;

public final class CoroutineStartKt {
    /**
     * Depending on the context's interceptor, the block either starts running within this call or
     * is dispatched to run elsewhere.
     */
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");

        // Create the coroutine, intercept it and resume it with Unit.
        IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Unit.INSTANCE);
    }
}
