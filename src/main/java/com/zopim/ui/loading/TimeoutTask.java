/*
 * Timer task for the loading timeout. On the Timer thread it clears the presenter's timer
 * reference and stops the chat service, then posts navigation to the UI thread.
 */
package com.zopim.ui.loading;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

  final LoadingPresenter presenter;
  final LoadingActivity activity;

  TimeoutTask(LoadingPresenter presenter, LoadingActivity activity) {
    this.presenter = presenter;
    this.activity = activity;
  }

  @Override
  public void run() {
    presenter.timeoutTimer = null;
    presenter.app.stopChatService();
    activity.runOnUiThread(new TimeoutUiRunnable(this));
  }
}
