/*
 * Handles the positive button of a chat action dialog by switching on the dialog's action, reading
 * the dialog, input field and layout from the DialogShowListener that installed it. End chat is
 * confirmed at once. Ban and transcript email are only sent while the activity's connection
 * notification is hidden; otherwise a connection toast is shown and the dialog stays open.
 */
package com.zopim.ui.chat;

import android.view.View;

import com.zopim.ui.shared.NetworkAwareActivity;

class ButtonClickListener implements View.OnClickListener {

    final DialogShowListener dialogShowListener;

    ButtonClickListener(DialogShowListener dialogShowListener) {
        this.dialogShowListener = dialogShowListener;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the dialog is hosted by a ChatActivity, which is where ChatActionDialog
        // is shown from.
        ChatActivity activity = (ChatActivity) dialogShowListener.chatActionDialog.getActivity();
        // TRANSFER_CHAT and INVITE_CHAT have no case here, so a click for those actions does
        // nothing.
        switch (dialogShowListener.dialogAction) {
            case END_CHAT:
                dialogShowListener.chatActionDialog.confirmEndChat();
                break;
            case BAN_VISITOR:
                // Because this listener replaces the button's default handler, not calling a
                // confirm method leaves the dialog showing so the user can retry.
                if (activity.isNotificationVisible()) {
                    NetworkAwareActivity.showConnectionToast(activity, activity.chatSession);
                } else {
                    dialogShowListener.chatActionDialog.confirmBan(dialogShowListener.text);
                }
                break;
            case EMAIL_TRANSCRIPT:
                if (activity.isNotificationVisible()) {
                    NetworkAwareActivity.showConnectionToast(activity, activity.chatSession);
                } else {
                    dialogShowListener.chatActionDialog.submitTranscriptEmail(dialogShowListener.text, dialogShowListener.layout);
                }
                break;
        }
    }
}
