/*
 * Handles the Yes button of the target-group dialog. It sends a broadcast through the application
 * context whose action marks the join as accepted.
 */
package io.rollout.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

final class TargetGroupYesListener implements DialogInterface.OnClickListener {

    final TargetGroupDialogActivity activity;

    TargetGroupYesListener(TargetGroupDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {

        //Join target group
        Intent broadcastIntent = new Intent("io.rollout.android.activities.targetGroupResultYes");
        activity.getApplicationContext().sendBroadcast(broadcastIntent);
    }

}
