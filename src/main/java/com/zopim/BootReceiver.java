/*
 * Restarts the chat service after the device finishes booting, but only when the app's settings
 * call for it. It reads the application object for the current service and session settings. It
 * starts the service only when none is bound yet, auto-start is enabled and the user is logged in.
 */
package com.zopim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.Logger;
import app.support.LoggerFactory;

public class BootReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(BootReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast delivered to this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            log.debug("BOOT_COMPLETED received");

            ZopimApp applicationContext = (ZopimApp) context.getApplicationContext();

            // start chat-service/session if we'll need it
            if (applicationContext.getService() == null &&
                    applicationContext.getSessionManager().getNotificationSettings().isAutoStart() &&
                    applicationContext.getSessionManager().isLoggedIn()) {
                log.debug("Starting service");
                // The "BOOT" string becomes a boolean extra set to true on the service intent.
                applicationContext.startChatService("BOOT");
            }
        }
    }
}
