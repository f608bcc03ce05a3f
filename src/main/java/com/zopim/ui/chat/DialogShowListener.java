/*
 * Runs once an action dialog is on screen, when its buttons exist. It tints both buttons, focuses
 * the input and opens the keyboard for actions that take input, and gives the positive button a
 * ButtonClickListener that reads this object's fields. Setting the handler on the button itself,
 * instead of through the builder, keeps the dialog open until an action calls dismiss, so a failed
 * email check leaves it showing.
 */
package com.zopim.ui.chat;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zopim.android.R;

import app.support.ImeUtils;

class DialogShowListener implements DialogInterface.OnShowListener {

    /**
     * Package access lets ButtonClickListener read these fields when the positive button is
     * clicked.
     */
    final ChatActivity.ChatActionDialog chatActionDialog;
    final AlertDialog alertDialog;
    final ChatActivity.DialogAction dialogAction;
    final EditText text;
    final TextInputLayout layout;

    DialogShowListener(ChatActivity.ChatActionDialog chatActionDialog,
                       AlertDialog alertDialog,
                       ChatActivity.DialogAction dialogAction,
                       EditText text,
                       TextInputLayout layout) {
        this.chatActionDialog = chatActionDialog;
        this.alertDialog = alertDialog;
        this.dialogAction = dialogAction;
        this.text = text;
        this.layout = layout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The dialog's buttons exist only once it is shown, which is why this setup waits for the
        // show callback.
        Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        positiveBtn.setTextColor(
                ContextCompat.getColor(chatActionDialog.getContext(), R.color.zop_orange));
        negativeBtn.setTextColor(
                ContextCompat.getColor(chatActionDialog.getContext(), R.color.zop_orange));

        if (dialogAction.requiresInput()) {
            text.requestFocus();
            ImeUtils.showKeyboard(chatActionDialog.getActivity(), text);
        }
        // Replaces the builder's null listener, so a click no longer closes the dialog by itself.
        positiveBtn.setOnClickListener(new ButtonClickListener(this));
    }
}
