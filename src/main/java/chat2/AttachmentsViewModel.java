/*
 * Bridges AttachmentFiles callbacks to two LiveData values the screen observes. Every
 * AttachmentFiles call gets this model's context, and its callback turns the outcome into either a
 * ready attachment or the failure flag. Photo capture takes two calls in order: reservePhoto
 * stores the reserved attachment in reservedPhoto, and onPhotoTaken consumes it. All work shares
 * one Job, so cancelling it in onCleared cancels any coroutine running in that context.
 */
package chat2;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import attachments.AttachmentsStore;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * Attachment state of the chat screen, kept across configuration changes. Files picked by the
 * agent are copied into the app cache, photos are taken into a reserved cache file, and every file
 * ready to be sent is published once through getReadyAttachment. Results arrive on the main
 * thread; pending work is cancelled when the screen goes away for good.
 */
public final class AttachmentsViewModel extends ViewModel {

    private final AttachmentFiles config;
    /**
     * A fresh job with no parent, so cancelling it touches only this model's work.
     */
    private final CompletableJob job = JobKt.Job(null);
    /**
     * Passed to every AttachmentFiles call. The main dispatcher matters because the callbacks
     * below use setValue, which LiveData accepts only on the main thread.
     */
    private final CoroutineContext context = Dispatchers.getMain().plus(job);
    private final MutableLiveData<AttachmentsStore.Attachment> readyAttachment = new MutableLiveData<>();
    private final MutableLiveData<Boolean> failed = new MutableLiveData<>();
    /**
     * Set from reservePhoto's result and cleared by onPhotoTaken; null means no photo is pending.
     */
    private AttachmentsStore.Attachment reservedPhoto;

    public AttachmentsViewModel(AttachmentFiles config) {
        this.config = config;
    }

    /**
     * Files ready to upload. Observers should clear it with onAttachmentHandled once sent, so a
     * restored screen does not send the same file again.
     */
    public LiveData<AttachmentsStore.Attachment> getReadyAttachment() {
        return readyAttachment;
    }

    /**
     * Set to true when a file could not be copied or reserved.
     */
    public LiveData<Boolean> getFailed() {
        return failed;
    }

    /**
     * Resets both values, so observers re-attached after a configuration change see neither the
     * sent file nor an old failure.
     */
    public void onAttachmentHandled() {
        readyAttachment.setValue(null);
        failed.setValue(false);
    }

    /**
     * Copies a picked document or image into the cache; the copy is then published as ready.
     */
    public void addFromUri(Uri uri) {
        config.saveToFile(uri, context, new AttachmentFiles.Callback<AttachmentsStore.Attachment>() {
            @Override
            public void onResult(AttachmentsStore.Attachment value) {
                // A null result counts as a failure, the same as onError, so a copy never
                // publishes null as the ready attachment.
                if (value == null) {
                    failed.setValue(true);
                } else {
                    readyAttachment.setValue(value);
                }
            }

            @Override
            public void onError(Throwable error) {
                failed.setValue(true);
            }
        });
    }

    /**
     * Reserves the file a photo is taken into and hands it to the callback, which starts the
     * camera with its uri. onPhotoTaken reports the outcome.
     */
    public void reservePhoto(final AttachmentFiles.Callback<AttachmentsStore.Attachment> callback) {
        config.reserveFile(context, new AttachmentFiles.Callback<AttachmentsStore.Attachment>() {
            @Override
            public void onResult(AttachmentsStore.Attachment value) {
                // Stored before the callback runs, so onPhotoTaken finds the file even if the
                // camera returns right away.
                reservedPhoto = value;
                callback.onResult(value);
            }

            @Override
            public void onError(Throwable error) {
                // Reported both to observers and to the caller, so the caller can skip starting
                // the camera.
                failed.setValue(true);
                callback.onError(error);
            }
        });
    }

    /**
     * A taken photo becomes ready to send; when the camera was cancelled the reserved file is
     * deleted.
     */
    public void onPhotoTaken(boolean taken) {
        // The reservation is cleared first, so a second call, such as a repeated result, finds
        // null and does nothing.
        AttachmentsStore.Attachment photo = reservedPhoto;
        reservedPhoto = null;
        if (photo == null) {
            return;
        }
        if (taken) {
            readyAttachment.setValue(photo);
        } else {
            // Both outcomes of the delete are ignored, so a failed delete never sets the failure
            // flag.
            config.deleteAttachment(photo, context, new AttachmentFiles.Callback<Object>() {
                @Override
                public void onResult(Object value) {
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        }
    }

    @Override
    protected void onCleared() {
        // Once the job is cancelled, coroutines started later with this context are cancelled at
        // once, so calls made after this deliver no results.
        job.cancel(null);
        super.onCleared();
    }
}
