/*
 * Receives new push tokens. Only when push notifications are enabled does it store the token as
 * the registration id and, if a chat service is bound, ask that service to sync the profile.
 */
package com.zopim.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zopim.ZopimApp;

import app.support.Logger;
import app.support.LoggerFactory;

public class InstanceIdListenerService extends FirebaseMessagingService {

    private static final Logger log = LoggerFactory.getLogger(InstanceIdListenerService.class);

    @Override
    public void onNewToken(String token) {
        ZopimApp context = (ZopimApp) getApplicationContext();
        log.verbose("FCM token registration success");
        if (context.getSessionManager().getNotificationSettings().isPushNotificationsEnabled()) {
            context.getSessionManager().setRegistrationId(token);

            if (context.isServiceBound()) {
                context.getService().syncProfile();
            }
        }
    }

}
