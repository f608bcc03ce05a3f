/*
 * Calls the presenter's onTimeout on the UI thread for the activity held by the timeout task.
 */
package com.zopim.ui.loading;

class TimeoutUiRunnable implements Runnable {

  final TimeoutTask timeoutTask;

  TimeoutUiRunnable(TimeoutTask timeoutTask) {
    this.timeoutTask = timeoutTask;
  }

  @Override
  public void run() {
    timeoutTask.presenter.onTimeout(timeoutTask.activity);
  }
}
