/*
 * Hands each incoming push message's sender, data and application context to the application's
 * push handler; deleted-message, sent and send-error callbacks are only logged. As a subclass of
 * the token listener, it handles new tokens the same way.
 */
package com.zopim.fcm;

import com.google.firebase.messaging.RemoteMessage;
import com.zopim.ZopimApp;

import push.PushHandler;

import app.support.Logger;
import app.support.LoggerFactory;

public class ZopimFcmListenerService extends InstanceIdListenerService {

    private static final Logger log = LoggerFactory.getLogger(ZopimFcmListenerService.class);
    private PushHandler notificationHandler;

    @Override
    public void onDeletedMessages() {
        log.warn("Deleted messages on server");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        log.debug("FCM Received: [%s]", remoteMessage.toString());

        // The handler is fetched from the application on the first message and kept for the
        // lifetime of this service instance.
        if (notificationHandler == null) {
            notificationHandler = ((ZopimApp) getApplicationContext()).getNotificationHandler();
        }

        notificationHandler.onMessage(remoteMessage.getFrom(), remoteMessage.getData(), getApplicationContext());

    }

    @Override
    public void onMessageSent(String s) {
        log.debug("FCM message sent [%s]", s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        log.warn("Send error[%s]: [%s]", s, e.getMessage());
    }

}
