/*
 * Runs Rx actions on an Android Looper by posting them as Handler messages. Each worker tags its
 * messages with itself so unsubscribe can remove all its pending work at once. Each
 * ScheduledAction is the Subscription for a single post and removes only its own callback. Actions
 * pass through the plugin's onSchedule hook before they are posted.
 */
package scheduler.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import rx.exceptions.OnErrorNotImplementedException;

import rx.functions.Action0;

import rx.plugins.DefaultPlugin;
import rx.plugins.Plugins;

import rx.Scheduler;
import rx.Subscription;

import rx.subscriptions.Subscriptions;

class HandlerScheduler extends Scheduler {
    private final Handler handler;

    /**
     * All workers created by this scheduler share this one Handler on the given looper.
     */
    HandlerScheduler(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(this.handler);
    }

    static class HandlerWorker extends Scheduler.Worker {
        private final Handler handler;
        private final DefaultPlugin plugin;
        private volatile boolean unsubscribed;

        HandlerWorker(Handler handler) {
            this.handler = handler;
            // The plugin is fetched once per worker, so every action this worker schedules goes
            // through the same onSchedule hook.
            this.plugin = Plugins.getInstance().getPlugin();
        }

        @Override
        public boolean isUnsubscribed() {
            return this.unsubscribed;
        }

        @Override
        public Subscription schedule(Action0 action) {
            return schedule(action, 0L, TimeUnit.MILLISECONDS);
        }

        @Override
        public Subscription schedule(Action0 action, long timeDelay, TimeUnit unit) {
            if (this.unsubscribed) {
                return Subscriptions.unsubscribed();
            }

            ScheduledAction scheduledAction = new ScheduledAction(this.plugin.onSchedule(action), this.handler);
            Message message = Message.obtain(this.handler, scheduledAction);
            // Tagging the message with the worker lets removeCallbacksAndMessages(this) in
            // unsubscribe drop every message this worker posted.
            message.obj = this;
            // The delay is converted to milliseconds, for example 2 seconds becomes 2000. A zero
            // delay runs the action as soon as the looper reaches it.
            this.handler.sendMessageDelayed(message, unit.toMillis(timeDelay));
            // Rechecks the flag after posting. If unsubscribe ran between the first check and the
            // post, its removal may have missed this message, so it is removed here.
            if (!this.unsubscribed) {
                return scheduledAction;
            }

            this.handler.removeCallbacks(scheduledAction);
            return Subscriptions.unsubscribed();
        }

        @Override
        public void unsubscribe() {
            this.unsubscribed = true;
            this.handler.removeCallbacksAndMessages(this);
        }
    }

    /**
     * Serves as both the Runnable posted to the Handler and the handle given to the subscriber.
     * Unsubscribing removes it from the handler queue, but does not stop a run already in
     * progress.
     */
    static final class ScheduledAction implements Runnable, Subscription {
        private final Action0 action;
        private final Handler handler;
        private volatile boolean unsubscribed;

        ScheduledAction(Action0 action, Handler handler) {
            this.action = action;
            this.handler = handler;
        }

        @Override
        public boolean isUnsubscribed() {
            return this.unsubscribed;
        }

        /**
         * Failures are reported through RxJavaPlugins and then handed to the thread's uncaught-exception
         * handler. An OnErrorNotImplementedException gets a message asking for onError handling.
         */
        @Override
        public void run() {
            try {
                this.action.call();
            } catch (Throwable e) {
                IllegalStateException fatal;
                if (e instanceof OnErrorNotImplementedException) {
                    fatal = new IllegalStateException("Exception thrown on Scheduler.Worker thread. Add `onError` handling.", e);
                } else {
                    fatal = new IllegalStateException("Fatal Exception thrown on Scheduler.Worker thread.", e);
                }

                rx.plugins.RxJavaPlugins.getInstance().getErrorHandler().handleError(fatal);
                Thread current = Thread.currentThread();
                current.getUncaughtExceptionHandler().uncaughtException(current, fatal);
            }
        }

        @Override
        public void unsubscribe() {
            this.unsubscribed = true;
            this.handler.removeCallbacks(this);
        }
    }
}
