/*
 * Shows the outcome of device pairing in a dialog chosen by the intent's "isEnabled" extra. It is
 * either a success message or a "Pairing Error" dialog whose message is the "error" extra.
 */
package io.rollout.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class TestDeviceDialogActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // get the isEnabled parameter to this activity from the intent
        Bundle extras = getIntent().getExtras();
        // getBoolean returns false when the key is absent, so a missing flag shows the error
        // dialog.
        boolean isEnabled = extras.getBoolean("isEnabled");

        if(isEnabled) {
            new AlertDialog.Builder(this)
                    .setTitle("Device Paired Successfully")
                    .setMessage("Congratulations!")
                    .setPositiveButton("OK", new SuccessOkListener(this))
                    .show();
        } else {
            String error = extras.getString("error");
            new AlertDialog.Builder(this)
                    .setTitle("Pairing Error")
                    .setMessage(error)
                    .setPositiveButton("OK", new ErrorOkListener(this))
                    .show();
        }

    }
}
