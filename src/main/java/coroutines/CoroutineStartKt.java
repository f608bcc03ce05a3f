package coroutines;

import core.Result;
import core.Unit;

import functions.Function2;

import intrinsics.CoroutineIntrinsicsKt;

import jvm.Intrinsics;

public final class CoroutineStartKt {
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");

        // Create the coroutine, intercept it and resume it with Unit.
        CoroutineIntrinsicsKt.intercepted(CoroutineIntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)).resumeWith(Result.constructorImpl(Unit.INSTANCE));
    }
}
