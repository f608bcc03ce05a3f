/*
 * Exposes a ZendeskTask as an RxJava 1 Completable, Observable or Single. Each subscription
 * creates its own CancellationSignal, ties it to the emitter through RxCancelable so that
 * unsubscribing cancels the task, and then runs the task synchronously with execute on the
 * subscribing thread. The result, or any exception thrown by execute, is forwarded to the emitter.
 */
package com.zendesk.task;

import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.ZendeskTask;

import rx.Completable;
import rx.CompletableEmitter;
import rx.Emitter;
import rx.Observable;
import rx.Single;
import rx.SingleEmitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class ZendeskRxJavaAdapter {

    public static Completable toCompletable(final ZendeskTask<?> zendeskTask) {
        return Completable.fromEmitter(new Action1<CompletableEmitter>() {

            @Override
            public void call(CompletableEmitter completableSubscriber) {
                // The cancellation is set before execute starts, so unsubscribing while the task
                // blocks cancels the signal and, through it, the running call.
                CancellationSignal cancellationSignal = CancellationSignal.create();
                completableSubscriber.setCancellation(new RxCancelable(cancellationSignal));
                try {
                    // The task's result is discarded; only completion or failure is signalled.
                    zendeskTask.execute(cancellationSignal);
                    completableSubscriber.onCompleted();
                } catch (Exception e) {
                    completableSubscriber.onError(e);
                }
            }
        });
    }

    public static <T> Observable<T> toObservable(final ZendeskTask<T> zendeskTask) {
        return Observable.create(new Action1<Emitter<T>>() {

            @Override
            public void call(Emitter<T> emitter) {
                CancellationSignal cancellationSignal = CancellationSignal.create();
                emitter.setCancellation(new RxCancelable(cancellationSignal));
                try {
                    // Emits exactly one item followed by completion, or an error if execute
                    // throws.
                    emitter.onNext(zendeskTask.execute(cancellationSignal));
                    emitter.onCompleted();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }, Emitter.BackpressureMode.NONE);
    }

    public static <T> Single<T> toSingle(final ZendeskTask<T> zendeskTask) {
        return Single.fromEmitter(new Action1<SingleEmitter<T>>() {

            @Override
            public void call(SingleEmitter<T> singleSubscriber) {
                CancellationSignal cancellationSignal = CancellationSignal.create();
                singleSubscriber.setCancellation(new RxCancelable(cancellationSignal));
                try {
                    singleSubscriber.onSuccess(zendeskTask.execute(cancellationSignal));
                } catch (Exception e) {
                    singleSubscriber.onError(e);
                }
            }
        });
    }

    /**
     * Bridges Rx unsubscription to the Zendesk cancellation signal.
     */
    private static final class RxCancelable implements Cancellable {
        private final CancellationSignal cancellationSignal;

        private RxCancelable(CancellationSignal cancellationSignal) {
            this.cancellationSignal = cancellationSignal;
        }

        @Override
        public void cancel() throws Exception {
            cancellationSignal.cancel();
        }
    }
}
