/*
 * Asks the user to join the target group named by the intent's "targetGroupName" extra, using a
 * yes/no dialog. Each button's listener broadcasts the answer.
 */
package io.rollout.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class TargetGroupDialogActivity extends Activity {

    private String targetGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //fetch target group information from intent
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and this call would then
        // throw.
        targetGroupName = extras.getString("targetGroupName");

        // Because the dialog is not cancelable, back or outside taps cannot dismiss it without an
        // answer.
        new AlertDialog.Builder(this)
                .setTitle(targetGroupName + " Target Group")
                .setMessage("Please confirm you wish to join " + targetGroupName + " target group")
                .setPositiveButton("Yes", new TargetGroupYesListener(this))
                .setNegativeButton("No", new TargetGroupNoListener(this))
                .setCancelable(false)
                .show();

    }


}
