/*
 * Adapts Retrofit service methods declared to return ZendeskTask<Foo> or
 * ZendeskTask<Response<Foo>> into task objects that wrap the Retrofit Call. Retrofit calls get
 * once per service method: it reads the declared return type, unwraps a nested Response, and
 * builds a TaskCallAdapter that remembers the body type and which of the two task kinds to create.
 * adapt then wraps each Call either in ZendeskTaskRetrofit, which yields only the body and turns
 * non-2xx replies into errors, or in ZendeskTaskResponse, which yields the whole Response whatever
 * its status. Both task kinds register a CallRunnable on the caller's CancellationSignal, so
 * cancelling the signal cancels the underlying HTTP call.
 */
package com.zendesk.task;

import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.TaskRunnables;
import com.zendesk.api2.task.ZendeskTask;
import com.zendesk.service.RetrofitErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.service.ZendeskException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class TaskCallAdapterFactory extends CallAdapter.Factory {
    /**
     * The class holds no per-instance state, so create hands every caller this one shared
     * instance.
     */
    private static final TaskCallAdapterFactory TASK_CALL_ADAPTER_FACTORY = new TaskCallAdapterFactory();

    public static TaskCallAdapterFactory create() {
        return TASK_CALL_ADAPTER_FACTORY;
    }

    private TaskCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so Retrofit moves
        // on to the next registered adapter factory.
        if (CallAdapter.Factory.getRawType(type) != ZendeskTask.class) {
            return null;
        }
        // A raw ZendeskTask gives no body type for Retrofit's converter, so it fails here, when
        // Retrofit builds the method, not when the request runs.
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException(
                    "ZendeskTask<T> return type must be parameterized as ZendeskTask<Foo> or ZendeskTask<? extends Foo>");
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        // The upper bound resolves wildcards, so ZendeskTask<? extends User> yields User.
        Type taskType = CallAdapter.Factory.getParameterUpperBound(0, parameterizedType);
        boolean isResponse = false;

        // unwrap nested type if it is Response<Foo>
        if (CallAdapter.Factory.getRawType(taskType) == Response.class) {
            if (!(taskType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized as Response<Foo> or Response<? extends Foo>");
            }
            // For ZendeskTask<Response<User>>, isResponse becomes true and taskType becomes User,
            // so the converter still decodes the body as User while the task yields the full
            // Response<User>.
            isResponse = true;
            taskType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) taskType);
        }

        return new TaskCallAdapter<>(taskType, isResponse);
    }

    /**
     * responseType is the body type handed to Retrofit's converter; the adapted value is typed
     * Object because adapt returns either of two task classes.
     */
    private static final class TaskCallAdapter<T> implements CallAdapter<T, Object> {
        private final Type responseType;
        private final boolean isResponse;

        TaskCallAdapter(Type responseType, boolean isResponse) {
            this.responseType = responseType;
            this.isResponse = isResponse;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Object adapt(final Call<T> call) {
            if (isResponse) {
                return new ZendeskTaskResponse<>(call);
            } else {
                return new ZendeskTaskRetrofit<>(call);
            }
        }
    }

    /**
     * Uses a raw Call so one class can cancel calls of any body type when the signal fires.
     */
    private static final class CallRunnable implements Runnable {
        private final Call call;

        private CallRunnable(Call call) {
            this.call = call;
        }

        @Override
        public void run() {
            this.call.cancel();
        }
    }

    private static final class ZendeskTaskRetrofit<T> extends ZendeskTask<T> {

        private final Call<T> call;

        private ZendeskTaskRetrofit(Call<T> call) {
            this.call = call;
        }

        @Override
        public void internalEnqueue(final CancellationSignal cancellationSignal, final ZendeskCallback<T> zendeskCallback) {
            // If the signal was cancelled before enqueueing, the call is cancelled without being
            // sent, and the callback is never invoked.
            if (cancellationSignal.isCancelled()) {
                call.cancel();
                return;
            }
            // Registering before enqueue means a cancel that arrives while the request is in
            // flight aborts the HTTP call.
            cancellationSignal.addOnCancel(new CallRunnable(call));
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // A cancel that lands after the response arrived but before this runs
                    // suppresses delivery, so the caller gets no callback at all.
                    if (cancellationSignal.isCancelled()) {
                        return;
                    }
                    // isSuccessful means a 2xx status; any other status is wrapped by
                    // RetrofitErrorResponse.response and sent to onError, and the body is dropped.
                    if (response.isSuccessful()) {
                        zendeskCallback.onSuccess(response.body());
                    } else {
                        zendeskCallback.onError(RetrofitErrorResponse.response(response));
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable throwable) {
                    // Network or conversion failures are wrapped as an error response and passed,
                    // with the signal, to TaskRunnables.errorCallback, whose runnable is run at
                    // once on this callback's thread.
                    TaskRunnables.errorCallback(zendeskCallback, cancellationSignal, RetrofitErrorResponse.throwable(throwable)).run();
                }
            });
        }

        @Override
        public T internalExecute(CancellationSignal cancellationSignal) throws ZendeskException {
            try {
                // Registered before the blocking execute, so a cancel from another thread aborts
                // it; the resulting IOException is rethrown below as ZendeskException.
                cancellationSignal.addOnCancel(new CallRunnable(call));
                Response<T> resp = call.execute();
                if (!resp.isSuccessful()) {
                    // A non-2xx reply throws a ZendeskException built from the response instead of
                    // returning a body.
                    throw new ZendeskException(resp);
                } else {
                    return resp.body();
                }
            } catch (IOException e) {
                throw new ZendeskException(e);
            }
        }
    }

    /**
     * Yields the whole Response, so non-2xx replies count as success and the caller must check the
     * status code itself.
     */
    private static final class ZendeskTaskResponse<T> extends ZendeskTask<Response<T>> {
        private final Call<T> call;

        private ZendeskTaskResponse(Call<T> call) {
            this.call = call;
        }

        @Override
        public Response<T> internalExecute(CancellationSignal cancellationSignal) throws ZendeskException {
            try {
                cancellationSignal.addOnCancel(new CallRunnable(call));
                // Returns the response for any HTTP status; only an IOException becomes a
                // ZendeskException.
                return call.execute();
            } catch (IOException e) {
                throw new ZendeskException(e);
            }
        }

        @Override
        public void internalEnqueue(final CancellationSignal cancellationSignal, final ZendeskCallback<Response<T>> zendeskCallback) {
            if (cancellationSignal.isCancelled()) {
                call.cancel();
                return;
            }
            cancellationSignal.addOnCancel(new CallRunnable(call));
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    if (cancellationSignal.isCancelled()) {
                        return;
                    }
                    // Every response, including 4xx and 5xx, goes to onSuccess; only transport
                    // failures reach onFailure.
                    zendeskCallback.onSuccess(response);
                }

                @Override
                public void onFailure(Call<T> call, Throwable throwable) {
                    TaskRunnables.errorCallback(zendeskCallback, cancellationSignal, RetrofitErrorResponse.throwable(throwable)).run();
                }
            });
        }
    }
}
