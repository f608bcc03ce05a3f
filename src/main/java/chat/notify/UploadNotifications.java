/*
 * Maps each upload's local id to a notification id taken from a counter that starts at 100.
 * Progress and completion are posted under that id, while failures go under the fixed id 99. A
 * completed upload drops its mapping, so a later call with the same local id gets a new id. An
 * error cancels every tracked progress notification first. All notifications come from one builder
 * that alerts only once, so progress updates do not alert again.
 */
package chat.notify;

import android.app.NotificationManager;

import androidx.core.app.NotificationCompat;

import com.zendesk.attachment.AttachmentException;
import com.zopim.ZopimApp;
import com.zopim.android.R;

import java.util.HashMap;
import java.util.Map;

import support.AppColors;

/**
 * Keeps the attachment upload notifications up to date: one notification per upload (keyed by the
 * upload's local id) that shows the progress, then "sent"; failures get their own notification.
 * Posted on the ongoing channel, which is silent.
 */
class UploadNotifications {

    /**
     * Ids above those of NotificationPresenter (1..7), one per upload.
     */
    private static final int FIRST_UPLOAD_ID = 100;
    private static final int ERROR_ID = 99;

    private final ZopimApp app;
    private final NotificationManager notificationManager;
    private final Map<String, Integer> uploadIds = new HashMap<>();
    /**
     * Never reset: uploads a and b get 100 and 101, and an upload started after a completes gets
     * 102.
     */
    private int nextId = FIRST_UPLOAD_ID;

    UploadNotifications(ZopimApp app, NotificationManager notificationManager) {
        this.app = app;
        this.notificationManager = notificationManager;
    }

    private int idFor(String localId) {
        // Reuses the stored id on repeated calls, so every progress update replaces the same
        // notification.
        Integer id = uploadIds.get(localId);
        if (id == null) {
            id = nextId++;
            uploadIds.put(localId, id);
        }
        return id;
    }

    private NotificationCompat.Builder builder() {
        // Built fresh on each call; with setOnlyAlertOnce, posting again under an existing id
        // updates the notification without sound.
        return new NotificationCompat.Builder(app,
                app.getSessionManager().getProfile().getOngoingChannelId())
                .setSmallIcon(R.drawable.ic_stat_msg)
                .setColor(AppColors.NOTIFICATION)
                .setContentTitle(app.getString(R.string.zopim_android_app_name))
                .setOnlyAlertOnce(true);
    }

    /**
     * Upload progress in percent for the upload with this local id.
     */
    void showProgress(String localId, int progress) {
        // Does nothing without a local id or a notification manager.
        if (localId == null || notificationManager == null) {
            return;
        }
        // Clamps to 0..100, so -5 shows as 0 and 130 as 100.
        int percent = Math.max(0, Math.min(100, progress));
        // setOngoing keeps the progress notification from being swiped away while the upload runs.
        NotificationCompat.Builder b = builder()
                .setContentText(app.getString(R.string.zopim_android_notification_upload_progress))
                .setProgress(100, percent, false)
                .setOngoing(true);
        notificationManager.notify(idFor(localId), b.build());
    }

    /**
     * The upload with this local id has completed: its notification turns into "sent".
     */
    void showCompleted(String localId) {
        if (localId == null || notificationManager == null) {
            return;
        }
        // A maximum of 0 removes the progress bar, and auto-cancel plus a 3000 ms timeout let the
        // "sent" notice disappear by itself.
        NotificationCompat.Builder b = builder()
                .setContentText(app.getString(R.string.zopim_android_notification_upload_done))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setTimeoutAfter(3000L);
        notificationManager.notify(idFor(localId), b.build());
        // Removed after posting, so a later cancelUploads does not cancel the "sent" notice before
        // its timeout.
        uploadIds.remove(localId);
    }

    void showAttachmentError(AttachmentException error) {
        if (notificationManager == null) {
            return;
        }
        // The failed upload's progress notification can't be matched to the error: clear them all.
        cancelUploads();
        String text = app.getString(R.string.zopim_android_notification_upload_failed);
        // The big text adds the exception message on a second line when there is one, otherwise
        // only the standard text.
        NotificationCompat.Builder b = builder()
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(
                        error != null && error.getMessage() != null ? text + "\n" + error.getMessage() : text))
                .setAutoCancel(true);
        // The fixed id makes a newer error replace the previous one.
        notificationManager.notify(ERROR_ID, b.build());
    }

    /**
     * Drops every upload notification (the service that ran the uploads has stopped).
     */
    void cancelAll() {
        if (notificationManager == null) {
            return;
        }
        cancelUploads();
        // The error notification is not kept in uploadIds, so it is canceled separately.
        notificationManager.cancel(ERROR_ID);
    }

    private void cancelUploads() {
        for (Integer id : uploadIds.values()) {
            notificationManager.cancel(id);
        }
        // Cleared after canceling so later uploads find no stale ids; nextId keeps counting.
        uploadIds.clear();
    }
}
