/*
 * Concrete application: injects its dependencies through the app component, and starts the chat
 * service only when push is off, the user is logged in and no service is bound.
 */
package com.zopim;

public class ZopimApp extends ZopimBaseApplication {

    @Override
    protected void startServiceIfNeeded() {
        if (!sessionManager.getNotificationSettings().isPushNotificationsEnabled()
                && sessionManager.isLoggedIn()
                && service == null) {
            startChatService(null);
        }
    }

    @Override
    protected void initComponents() {
        appComponent.injectApp(this);

    }
}
