/*
 * Decides where the loading screen goes next from the chat connection state. When the service is
 * ready it checks the current state once and, if nothing is decided, registers a callback that
 * checks again on each connection update. A Timer-based timeout runs alongside, and every branch
 * that navigates cancels it. stop releases both the timer and the listener.
 */
package com.zopim.ui.loading;

import com.zopim.ZopimApp;
import com.zopim.model.Callback;
import com.zopim.model.dto.Connection;
import com.zopim.service.ZopimService;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.main.MainActivity;

import java.util.Timer;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.support.Logger;
import app.support.LoggerFactory;

public class LoadingPresenter {

  private static final Logger logger = LoggerFactory.getLogger(LoadingPresenter.class);
  final ZopimApp app;
  /**
   * Kept so removeConnectionListener can unregister exactly this callback.
   */
  Callback<Connection> connectionCallback;
  Timer timeoutTimer;
  /**
   * Null until onServiceAvailable, while handleConnectionState reads it for the connecting states.
   */
  private AgentSession session;

  public LoadingPresenter(ZopimApp app) {
    this.app = app;
  }

  void stop() {
    cancelTimeout();
    removeConnectionListener();
  }

  void listenForConnection(final LoadingActivity activity) {
    if (session == null) {
      // Only logs here; no listener is registered until a session exists.
      logger.warn("Inconsistent state: service not available!");
    } else {
      connectionCallback = new Callback<Connection>() {
        @Override
        public void response(Connection response) {
          // The callback ignores the response and reads the session's current state instead.
          handleConnectionState(session.getConnectionState(), activity);
        }
      };
      // set connection callback
      session.getChatModel().getConnectionManager().listenToStatusCode(connectionCallback);
    }
  }

  void onServiceAvailable(LoadingActivity activity, ZopimService service) {
    session = service.getChat();

    // True means navigation started. Otherwise any earlier callback is removed first, so only one
    // stays registered.
    if (!handleConnectionState(session.getConnectionState(), activity)) {
      removeConnectionListener();
      listenForConnection(activity);
    }
  }

  void onTimeout(LoadingActivity loadingActivity) {
    if (!loadingActivity.isFinishing()) {
      loadingActivity.navigateToWithAction(LoginActivity.class, 250L, "EXTRA_COULD_NOT_CONNECT", true);
    }
  }

  /**
   * Returns true only when navigation started. For the four connecting states the status code
   * decides, compared case-insensitively: CONNECTING with "server_error" cancels the timeout and
   * opens login with EXTRA_ZENDESK_SERVER_ERROR, while any other code returns false and keeps
   * waiting.
   */
  boolean handleConnectionState(ChatConnectionState state, LoadingActivity activity) {
    if (activity.isFinishing()) {
      return false;
    }
    switch (state) {
      case LOGGED_IN:
      case RECONNECTING:
      case CONNECTING:
      case CONNECTED:
        // Needs session to be set and the connection manager to hold a connection.
        String statusCode = session.getChatModel().getConnectionManager().getConnection().getStatusCode();
        if ("BAD_USER_PASS".equalsIgnoreCase(statusCode)
            || "SSO_AUTH_FAILURE".equalsIgnoreCase(statusCode)) {
          cancelTimeout();
          activity.navigateToWithAction(LoginActivity.class, 250, "EXTRA_AUTH_FAILED", true);
          return true;
        } else if ("REQUIRED_PASSWORD_ROTATION".equalsIgnoreCase(statusCode)) {
          cancelTimeout();
          activity.navigateToWithAction(LoginActivity.class, 250, "EXTRA_AUTH_PASSWORD_ROTATED", true);
          return true;
        } else if ("SERVER_ERROR".equalsIgnoreCase(statusCode)) {
          cancelTimeout();
          activity.navigateToWithAction(LoginActivity.class, 250, "EXTRA_ZENDESK_SERVER_ERROR", true);
          return true;
        }
        break;
      case DISCONNECTED:
        cancelTimeout();
        activity.navigateToWithAction(LoginActivity.class, 250, "EXTRA_DISCONNECTED", true);
        return true;
      case DISCONNECTED_BY_REMOTE:
        cancelTimeout();
        // A null reason opens login with no reason shown.
        activity.navigateToWithAction(LoginActivity.class, 250, null, true);
        return true;
      case LOADED:
        cancelTimeout();
        activity.navigateToWithAction(MainActivity.class, 250, null, true);
        return true;
      default:
        // States not listed are only logged and leave the screen waiting.
        logger.warn("Unexpected state for the LoadingController: [%s]", state);
        return false;
    }
    return false;
  }

  void removeConnectionListener() {
    if (session != null) {
      session.getChatModel().getConnectionManager().removeListener(connectionCallback);
    }
  }

  /**
   * Cancelling first keeps a single timer alive. A new Timer is created each time because a
   * cancelled java.util.Timer cannot schedule again.
   */
  void startTimeout(LoadingActivity activity, int delay) {
    cancelTimeout();
    timeoutTimer = new Timer();
    timeoutTimer.schedule(new TimeoutTask(this, activity), delay);
  }

  void cancelTimeout() {
    if (timeoutTimer != null) {
      // Timer.cancel discards the scheduled task, so no timeout fires after a navigation.
      timeoutTimer.cancel();
      timeoutTimer = null;
    }
  }
}
