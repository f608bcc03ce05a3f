/*
 * Coroutine whose block is prepared but not run at construction. The constructor only creates the
 * block's continuation, with this object as receiver and completion. onStart later launches it
 * through startCoroutineCancellable, so the block runs only once the coroutine is started and
 * reacts to cancellation from its first resume.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.intrinsics.CancellableKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class StartedCoroutine extends StandaloneCoroutine {
    private final Continuation<Unit> continuation;

    public StartedCoroutine(CoroutineContext parentContext, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> mBlock) {
        super(parentContext, false);
        this.continuation = IntrinsicsKt.createCoroutineUnintercepted(mBlock, this, this);
    }

    @Override
    protected void onStart() {
        CancellableKt.startCoroutineCancellable(this.continuation, this);
    }
}
