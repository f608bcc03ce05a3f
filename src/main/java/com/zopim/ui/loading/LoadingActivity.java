/*
 * Shows a tinted spinner while the chat connection comes up and leaves the routing to a presenter.
 * The bound service goes to onServiceAvailable, state changes go to handleConnectionState, and a
 * timeout starts on each resume and is cancelled with the listener on pause. The cancel button
 * logs the user out locally and returns to login.
 */
package com.zopim.ui.loading;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.login.LoginActivity;
import com.zopim.ui.shared.BoundZopActivity;

import app.chat.session.ChatConnectionState;

public class LoadingActivity extends BoundZopActivity {

  @BindView(R.id.loadingCancelLoginButton)
  Button mCancelButton;
  @BindView(R.id.loadingProgress)
  ProgressBar mMsgLoadingProgressBar;
  /**
   * Set in onCreate from createPresenter, which subclasses override to supply their own presenter
   * type.
   */
  LoadingPresenter presenter;

  @Override
  public void onZopimServiceReady(ZopimService service) {
    presenter.onServiceAvailable(this, service);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loading);
    ButterKnife.bind(this);

    app.getAppComponent().inject(this);

    presenter = createPresenter();

    mCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stops the service, marks the session logged out and removes the stored wsid, account id
        // and flag before opening login after 250.
        LoadingActivity.this.app.stopChatService();

        LoadingActivity.this.app.getSessionManager().setLoggedIn(false);
        LoadingActivity.this.app.getSessionManager().getIdentity().getAccountStorage().removeWsid();
        LoadingActivity.this.app.getSessionManager().getIdentity().getAccountStorage().removeAccountId();
        LoadingActivity.this.app.getSessionManager().getIdentity().getAccountStorage().removeVoltronFlag();

        LoadingActivity.this.navigateTo(LoginActivity.class, 250);
      }
    });

    int zopOrange = ContextCompat.getColor(this, R.color.zop_orange);
    // SRC_IN keeps the spinner drawable's shape but replaces its colour with the brand orange.
    mMsgLoadingProgressBar.getIndeterminateDrawable().setColorFilter(zopOrange, PorterDuff.Mode.SRC_IN);
  }

  @Override
  public void onPause() {
    // Cancels the timer and the connection listener so a paused screen cannot navigate.
    presenter.stop();
    super.onPause();
  }

  @Override
  public void onResume() {
    // 120_000 ms means the screen gives up after two minutes without a final connection state.
    // It starts on every resume, as pause releases it, and before the service binds and registers
    // the connection listener, so a final state that arrives at once still cancels it.
    presenter.startTimeout(this, 120_000);
    super.onResume();
  }

  LoadingPresenter createPresenter() {
    return new LoadingPresenter(app);
  }

  @Override
  public void onStateChanged(ChatConnectionState state) {
    presenter.handleConnectionState(state, this);
  }

  /**
   * startTimeout cancels any running timer first, so this restarts the countdown with the new
   * delay.
   */
  public void scheduleTimeout(int millis) {
    presenter.startTimeout(this, millis);
  }
}
