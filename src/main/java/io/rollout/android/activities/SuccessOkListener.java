/*
 * Handles the OK button of the successful-pairing dialog. Its onClick takes no action, so OK only
 * closes the dialog.
 */
package io.rollout.android.activities;

import android.content.DialogInterface;

final class SuccessOkListener implements DialogInterface.OnClickListener {

        final TestDeviceDialogActivity activity;

        SuccessOkListener(TestDeviceDialogActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int id) {


        }

}
