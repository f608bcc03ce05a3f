/*
 * Turns failed chat server responses into user-facing messages: a refused permission becomes a
 * dialog and a timeout becomes a long toast. bind registers the notifier as a listener on one
 * session at a time and stores the Context that both message paths read strings from, so bind must
 * come before any failure arrives. attach and detach track the visible activity through a weak
 * reference, and a permission message that arrives while no usable activity is held waits in
 * pendingMessage until the next attach shows it.
 */
package chat.errors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zopim.android.R;
import com.zopim.model.ServerResponse;

import org.jetbrains.annotations.NotNull;

import app.chat.session.AgentSession;

import chat.connection.PendingRequest;

import java.lang.ref.WeakReference;

public class ChatErrorNotifier implements ChatNotifier {

    private AgentSession session;
    /**
     * Text of a permission dialog not yet shown; showDialog clears it after showing.
     */
    private String pendingMessage;
    /**
     * Weak so the notifier does not keep an activity alive; null while no activity is attached.
     */
    private WeakReference<Activity> activityRef;
    private Context context;

    @Override
    public void onSuccess(ServerResponse response, PendingRequest request) {
    }

    @Override
    public void onFailure(ServerResponse response, PendingRequest request) {
        // Only FAILED responses whose permission was refused and TIMEOUT responses produce
        // feedback; other statuses do nothing.
        switch (response.getStatus()) {
            case FAILED:
                if (response.permissionRefused()) {
                    setPermissionMessage(request);
                }
                break;
            case TIMEOUT:
                showExpiryToast(request);
                break;
        }
    }

    private void setPermissionMessage(PendingRequest request) {
        switch (request.getType()) {
            case LISTEN_TO_CHAT:
                pendingMessage = context.getString(R.string.zopim_android_permission_chat_listen_msg);
                break;
            case JOIN_CHAT:
                pendingMessage = context.getString(R.string.zopim_android_permission_chat_join);
                break;
            case BAN_VISITOR:
                pendingMessage = context.getString(R.string.zopim_android_permission_visitor_ban);
                break;
            case UPDATE_VISITOR_PROFILE:
                pendingMessage = context.getString(R.string.zopim_android_permission_visitor_edit);
                break;
            case TRANSFER_CHAT:
                pendingMessage = context.getString(R.string.zopim_android_expiry_transfer_agent);
                break;
        }
        // With no attached activity, or one that is finishing, the message stays pending for
        // attach to show later.
        if (pendingMessage != null && activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                showDialog(activity);
            }
        }
    }

    private void showDialog(@NonNull final Activity activity) {
        (new AlertDialog.Builder(activity))
                .setMessage(pendingMessage)
                .setPositiveButton(R.string.zopim_android_btn_ok, null)
                .show();
        // Clearing after showing keeps a later attach from showing the same message again.
        pendingMessage = null;
    }

    private void showExpiryToast(PendingRequest request) {
        // Stays null for request types not listed and for cases whose required extra is missing,
        // and then no toast is shown.
        String toastMessage = null;
        switch (request.getType()) {
            case BAN_VISITOR:
                // The condition both checks and assigns: toastMessage first holds the visitor
                // name, then is replaced by the formatted text that embeds it.
                if (request.getExtras() != null && (toastMessage = request.getExtras().get(ExtraKey.VISITOR_NAME.getKey())) != null) {
                    toastMessage = context.getString(R.string.zopim_android_expiry_ban, toastMessage);
                }
                break;
            case UPDATE_MY_PROFILE:
                toastMessage = context.getString(R.string.zopim_android_expiry_update_agent_info);
                break;
            case UPDATE_VISITOR_PROFILE:
                if (request.getExtras() != null && (toastMessage = request.getExtras().get(ExtraKey.VISITOR_NAME.getKey())) != null) {
                    toastMessage = context.getString(R.string.zopim_android_expiry_visitor_info, toastMessage);
                }
                break;
            case END_CHAT:
                if (request.getExtras() != null && (toastMessage = request.getExtras().get(ExtraKey.VISITOR_NAME.getKey())) != null) {
                    toastMessage = context.getString(R.string.zopim_android_expiry_end_chat, toastMessage);
                }
                break;
            case INVITE_AGENT:
                if (request.getExtras() != null && (toastMessage = request.getExtras().get(ExtraKey.AGENT_NAME.getKey())) != null) {
                    toastMessage = context.getString(R.string.zopim_android_expiry_invite_agent_to_chat, toastMessage);
                }
                break;
            case INVITE_AGENT_TO_JOIN:
                if (request.getExtras() != null && (toastMessage = request.getExtras().get(ExtraKey.VISITOR_NAME.getKey())) != null) {
                    // Both names are needed here; with a visitor name but no agent name, the raw
                    // name left in toastMessage is reset to null so it is not shown as the toast.
                    String agentName = request.getExtras().get(ExtraKey.AGENT_NAME.getKey());
                    if (agentName != null) {
                        toastMessage = context.getString(R.string.zopim_android_expiry_invite_agent, agentName, toastMessage);
                    } else {
                        toastMessage = null;
                    }
                }
                break;
            case EMAIL_TRANSCRIPT:
                if (request.getExtras() != null && (toastMessage = request.getExtras().get(ExtraKey.EMAIL.getKey())) != null) {
                    toastMessage = context.getString(R.string.zopim_android_expiry_transcript, toastMessage);
                }
                break;
            case REQUEST_RATING:
                toastMessage = context.getString(R.string.zopim_android_expiry_rating);
                break;
        }
        if (toastMessage != null) {
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void bind(@NotNull AgentSession session, @NotNull Context context) {
        this.context = context;
        // Rebinding first unregisters from the previous session, so the notifier listens to only
        // one session at a time.
        if (this.session != null) {
            this.session.removeChatListener(this);
        }
        this.session = session;
        this.session.addChatListener(this);
    }

    @Override
    public void attach(Activity activity) {
        if (activity == null) {
            activityRef = null;
        } else {
            activityRef = new WeakReference<>(activity);
            // Shows a permission message that arrived earlier while no activity could display it.
            if (pendingMessage != null) {
                showDialog(activity);
            }
        }
    }

    @Override
    public void detach(@NotNull Activity activity) {
        // Clears the reference only when the detaching activity is the one held, so a late detach
        // of an old activity does not drop a newer one.
        if (activityRef != null && activity == activityRef.get()) {
            activityRef = null;
        }
    }

}
