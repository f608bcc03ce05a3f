/*
 * Handles the No button of the target-group dialog. It sends a broadcast through the application
 * context whose action marks the join as declined.
 */
package io.rollout.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

final class TargetGroupNoListener implements DialogInterface.OnClickListener {

    final TargetGroupDialogActivity activity;

    TargetGroupNoListener(TargetGroupDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        //Don't join target group
        Intent broadcastIntent = new Intent("io.rollout.android.activities.targetGroupResultNo");
        activity.getApplicationContext().sendBroadcast(broadcastIntent);

    }

}
