package coroutine;

import coroutines.Continuation;
import coroutines.CoroutineContext;

import intrinsics.CoroutineIntrinsicsKt;

import cancellation.CoroutineIntrinsics;

import core.Unit;
import functions.Function2;

final class StartedCoroutine extends StandaloneCoroutine {
    private final Continuation<Unit> continuation;

    public StartedCoroutine(CoroutineContext parentContext, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> mBlock) {
        super(parentContext, false);
        // The coroutine itself is both the receiver scope and the completion, so the block's
        // result completes this job.
        this.continuation = CoroutineIntrinsicsKt.createUnintercepted(mBlock, this, this);
    }

    @Override
    protected void onStart() {
        // Starting here keeps the block from running until the job is started.
        CoroutineIntrinsics.startCoroutine(this.continuation, this);
    }
}
