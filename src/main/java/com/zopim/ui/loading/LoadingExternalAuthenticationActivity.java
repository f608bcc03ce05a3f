/*
 * A loading screen that builds a ZendeskLoadingPresenter and starts it right after creation. The
 * sign-in result carried in the launching intent is therefore handled before the usual connection
 * wait, and errors send the user to login.
 */
package com.zopim.ui.loading;

import android.os.Bundle;
import android.widget.Toast;

import com.zopim.ui.login.LoginActivity;

/**
 * A loading screen that redirects the user to the LoginActivity if they can't be authenticated.
 */
public class LoadingExternalAuthenticationActivity
    extends LoadingActivity
    implements ZendeskLoadingPresenter.AuthListener {

  @Override
  public void onAuthError(String exitReasonId, int delay) {
    // Skips navigation once the activity is finishing, so a later error cannot open login a second
    // time.
    if (isFinishing()) {
      return;
    }
    navigateToWithAction(LoginActivity.class, delay, exitReasonId, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate builds the presenter through createPresenter, so the cast to
    // ZendeskLoadingPresenter below holds.
    super.onCreate(savedInstanceState);

    ((ZendeskLoadingPresenter) this.presenter).start();
  }

  @Override
  public void showMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  LoadingPresenter createPresenter() {
    return new ZendeskLoadingPresenter(app,
        getIntent(),
        this,
        app.getSessionManager(),
        app.getChatModel().getConnectionManager(),
        app.getAnalytics()
    );
  }

}
