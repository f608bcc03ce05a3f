/*
 * Handles the OK button of the pairing-error dialog. Its onClick takes no action, so pressing OK
 * only closes the dialog.
 */
package io.rollout.android.activities;

import android.content.DialogInterface;

final class ErrorOkListener implements DialogInterface.OnClickListener {

        final TestDeviceDialogActivity activity;

        ErrorOkListener(TestDeviceDialogActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int id) {


        }

}
