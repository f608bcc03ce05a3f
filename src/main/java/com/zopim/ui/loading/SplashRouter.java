/*
 * Chooses the first screen at launch. A "clean.start" extra wipes stored login data, stops the
 * service, resets the chat model and goes to login. Otherwise a discontinued app goes to login; a
 * bound service goes to main when LOADED, to loading when logged in, and to login when not. With
 * no bound service, a logged-in session starts the service and goes to loading. Every route opens
 * with 250.
 */
package com.zopim.ui.loading;

import android.os.BaseBundle;

import com.zendesk.android.remoteconfig.ipm.IpmType;
import com.zopim.ZopimApp;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;

class SplashRouter {

  void route(ZopimApp app, SplashActivity activity) {
    BaseBundle extras = activity.getIntent().getExtras();

    // Only the key's presence matters; its value is never read.
    if (extras != null && extras.containsKey("clean.start")) {
      app.getIpmManager().reset(IpmType.DISCONTINUED);

      app.getSessionManager().setLoggedIn(false);
      app.getSessionManager().getIdentity().clearEmail();
      app.getSessionManager().getIdentity().getAccountStorage().setPassword(null);
      app.getSessionManager().getIdentity().getAccountStorage().removeWsid();
      app.getSessionManager().getIdentity().getAccountStorage().removeAccountId();
      app.getSessionManager().getIdentity().getAccountStorage().removeVoltronFlag();
      app.stopChatService();
      app.getChatModel().reset();

      goToLogin(activity);

      return;
    }

    if (app.getIpmManager().isDiscontinued()) {
      goToLogin(activity);
    } else {
      if (app.isServiceBound()) {
        AgentSession session = app.getService().getChat();
        if (session.getConnectionState() == ChatConnectionState.LOADED) {
          goToMain(activity);
        } else {
          if (session.isLoggedIn()) {
            goToLoading(activity);
          } else {
            goToLogin(activity);
          }
        }
      } else {
        if (app.getSessionManager().isLoggedIn()) {
          // Starts the service before the loading screen so there is a connection for it to wait
          // on.
          app.startChatService(null);
          goToLoading(activity);
        } else {
          goToLogin(activity);
        }
      }
    }
  }

  void goToLoading(SplashActivity activity) {
    activity.openActivity(LoadingActivity.class, 250);
  }

  void goToLogin(SplashActivity activity) {
    activity.openActivity(LoginActivity.class, 250);
  }

  void goToMain(SplashActivity activity) {
    activity.openActivity(MainActivity.class, 250);
  }
}
