/*
 * Adds the result of a Zendesk sign-in, read from the launching intent, to the loading flow. On
 * success with a valid token, start stores the token, subdomain and, when the flag is on, the
 * account id, marks the session logged in and restarts the chat service. Failures go through
 * AuthListener and log a login failure event. DISCONNECTED is swallowed here, while other states
 * use the base handling.
 */
package com.zopim.ui.loading;

import android.content.Intent;

import com.zendesk.toolkit.android.signin.ApplicationToken;
import com.zendesk.toolkit.android.signin.AuthenticationResultType;
import com.zendesk.toolkit.android.signin.ZendeskAuth;
import com.zendesk.toolkit.android.signin.flow.AuthenticationFlow;
import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.ConnectionManager;
import com.zopim.model.dto.Connection;

import app.chat.session.ChatConnectionState;

import app.support.StringUtils;

import app.preferences.SessionSettings;
import app.preferences.UserIdentity;
import app.preferences.AccountStorage;
import app.support.Analytics;

class ZendeskLoadingPresenter extends LoadingPresenter {

  private final ZopimApp app;
  private final Intent intent;
  private final AuthListener authListener;
  private final SessionSettings sessionSettings;
  private final ConnectionManager connectionManager;
  private final Analytics analytics;

  ZendeskLoadingPresenter(ZopimApp app,
      Intent intent,
      AuthListener authListener,
      SessionSettings sessionSettings,
      ConnectionManager connectionManager,
      Analytics analytics) {
    super(app);
    this.app = app;
    this.authListener = authListener;
    this.intent = intent;
    this.sessionSettings = sessionSettings;
    this.connectionManager = connectionManager;
    this.analytics = analytics;
  }

  private void processAuthResult() {
    AuthenticationResultType authenticationResultType = AuthenticationFlow.getAuthenticationResultTypeFromIntent(
        intent);
    if (authenticationResultType == AuthenticationResultType.ERROR_NO_REQUIRED_PRODUCT) {
      // A delay of 0 opens login at once, and the message is then shown as a toast.
      authListener.onAuthError("EXTRA_NO_REQUIRED_PRODUCT", 0);
      authListener.showMessage(app.getString(R.string.zopim_android_account_required_product_error));
      reportFailure(authenticationResultType);
    } else if (authenticationResultType == AuthenticationResultType.SUCCESS) {
      ApplicationToken applicationToken = AuthenticationFlow.getApplicationTokenFromIntent(
          intent);
      // An invalid token takes the could-not-connect path, logged with error type "invalid_token".
      if (applicationToken.isValid()) {
        trackSuccess();
        storeToken(applicationToken);
        clearSession();
      } else {
        authListener.onAuthError("EXTRA_COULD_NOT_CONNECT", 250);
        trackFailure("invalid_token");
      }
    } else {
      authListener.onAuthError("EXTRA_COULD_NOT_CONNECT", 250);
      reportFailure(authenticationResultType);
    }
  }

  private void reportFailure(AuthenticationResultType authenticationResultType) {
    // A null result is logged as "undefined"; otherwise the enum name, such as
    // ERROR_NO_REQUIRED_PRODUCT, is logged.
    trackFailure(authenticationResultType == null ? "undefined" : authenticationResultType.name());
  }

  private void trackFailure(String type) {
    analytics.logEvent("login",
        "type",
        "zendesk",
        "state",
        "failure",
        "error_type",
        type
    );
  }

  private void trackSuccess() {
    analytics.logEvent("login",
        "type",
        "zendesk",
        "state",
        "success"
    );
  }

  private void clearSession() {
    // Clearing the old status code keeps an earlier code such as BAD_USER_PASS from sending the
    // user back to login once the restarted service connects with the new token.
    Connection connection = connectionManager.getConnection();
    if (connection != null) {
      connection.setStatusCode(null);
    }

    app.stopChatService();
    app.startChatService(null);
  }

  private void storeToken(ApplicationToken applicationToken) {
    String accountId = ZendeskAuth.getInstance().getAuthenticatedAccount().getAccountId();
    UserIdentity userIdentity = sessionSettings.getIdentity();
    userIdentity.setToken(applicationToken.getToken());
    // Keeps only the part before ".zendesk", so "example.zendesk.com" is stored as "example".
    userIdentity.setSubdomain(StringUtils.substringBefore(applicationToken.getSubdomain(), ".zendesk"));
    if (app.getFeatureFlags().isVoltronEnabled()) {
      AccountStorage accountStorage = sessionSettings.getIdentity().getAccountStorage();
      accountStorage.setAccountId(accountId);
      // The flag is true whenever the stored token is non-empty.
      accountStorage.setVoltron(!applicationToken.getToken().isEmpty());
    }
    // Marked logged in only after the token and subdomain are stored.
    sessionSettings.setLoggedIn(true);
  }

  @Override
  boolean handleConnectionState(ChatConnectionState state, LoadingActivity activity) {
    // Returns true without navigating. At service-ready this also means no connection listener is
    // registered, so a DISCONNECTED session can end only through the timeout.
    if (state == ChatConnectionState.DISCONNECTED) {
      return true;
    }
    return super.handleConnectionState(state, activity);
  }


  interface AuthListener {

    void onAuthError(String errorMessage, int delay);

    void showMessage(String message);
  }

  void start() {
    processAuthResult();
  }
}
