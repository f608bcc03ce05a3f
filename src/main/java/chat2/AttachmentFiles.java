/*
 * Each public method creates a ResultContinuation and calls the store's suspending function with
 * it directly. When the function returns a value without suspending, deliver hands it to the
 * callback at once, on the caller's thread. When it returns COROUTINE_SUSPENDED, the value arrives
 * later through resumeWith. A throw during the first call goes to onError, as does a failed result
 * on resumption.
 */
package chat2;

import android.net.Uri;

import attachments.AttachmentsStore;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The chat screen's access to local attachment files. It runs the store's suspending calls for
 * Java callers: each call starts at once in the given context (its dispatcher decides where the
 * result is delivered, its job cancels the call) and reports through a Callback.
 */
public final class AttachmentFiles {

    private final AttachmentsStore store;

    public AttachmentFiles(AttachmentsStore store) {
        this.store = store;
    }

    /**
     * Copies the content behind uri into a new cache file. The callback gets null when the copy
     * could not be made.
     */
    public void saveToFile(Uri uri, CoroutineContext context, Callback<AttachmentsStore.Attachment> callback) {
        // A new continuation per call, so concurrent calls never share a callback.
        ResultContinuation<AttachmentsStore.Attachment> continuation = new ResultContinuation<>(context, callback);
        try {
            // The store's return value is either the result itself or the suspension marker, and
            // deliver sorts out which.
            continuation.deliver(store.trySaveToFile(uri, continuation));
        } catch (Throwable e) {
            // Also catches anything callback.onResult throws when the value comes back at once, so
            // that callback can see onError after onResult.
            callback.onError(e);
        }
    }

    /**
     * Creates an empty jpeg cache file with a FileProvider uri, for the camera to write into.
     */
    public void reserveFile(CoroutineContext context, Callback<AttachmentsStore.Attachment> callback) {
        ResultContinuation<AttachmentsStore.Attachment> continuation = new ResultContinuation<>(context, callback);
        try {
            continuation.deliver(store.reserveFile(continuation));
        } catch (Throwable e) {
            callback.onError(e);
        }
    }

    public void deleteAttachment(AttachmentsStore.Attachment attachment, CoroutineContext context, Callback<Object> callback) {
        // Typed Object, so the callback receives whatever value deleteAttachment produces,
        // unchecked.
        ResultContinuation<Object> continuation = new ResultContinuation<>(context, callback);
        try {
            continuation.deliver(store.deleteAttachment(attachment, continuation));
        } catch (Throwable e) {
            callback.onError(e);
        }
    }

    public interface Callback<T> {
        void onResult(T value);

        void onError(Throwable error);
    }

    /**
     * Bridges one suspending call: a value returned at once is delivered directly, a suspended call
     * is delivered when it resumes.
     */
    private static final class ResultContinuation<T> implements Continuation<T> {
        private final CoroutineContext context;
        private final Callback<T> callback;

        ResultContinuation(CoroutineContext context, Callback<T> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            try {
                // Rethrows the exception held in a failed Result so it reaches onError; a
                // successful result holds the plain value.
                ResultKt.throwOnFailure(result);
            } catch (Throwable e) {
                callback.onError(e);
                return;
            }
            deliverValue(result);
        }

        void deliver(Object returned) {
            // The marker means the value will come later through resumeWith, so nothing is
            // delivered now.
            if (returned == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return;
            }
            deliverValue(returned);
        }

        @SuppressWarnings("unchecked")
        private void deliverValue(Object value) {
            // The cast is not checked at runtime; a value of the wrong type fails only where the
            // callback uses it.
            callback.onResult((T) value);
        }
    }
}
