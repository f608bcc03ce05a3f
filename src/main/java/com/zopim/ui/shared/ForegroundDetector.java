/*
 * Decides by timeout when the app has gone to the background. scheduleBackgroundCheck starts a
 * 2000 ms timer; if it is not cancelled first, it sets inForeground to false and calls
 * onBackground once. cancelBackgroundCheck stops that timer and calls onForeground only when a
 * background had been reported, then marks the app as in the foreground again. With no listener
 * set, neither callback fires and the timer leaves the flag unchanged.
 */
package com.zopim.ui.shared;

import java.util.Timer;
import java.util.TimerTask;

import app.support.Logger;
import app.support.LoggerFactory;

public class ForegroundDetector {
  private static final Logger log = LoggerFactory.getLogger(ForegroundDetector.class);
  private Timer timer;
  private TimerTask timerTask;
  private ForegroundListener listener;
  private boolean inForeground = true;

  public void setListener(ForegroundListener listener) {
    this.listener = listener;
  }

  void scheduleBackgroundCheck() {
    timer = new Timer();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        if (listener != null) {
          if (inForeground) {
            inForeground = false;
            log.verbose("App moved to background");
            // This runs on the Timer's own thread, not the caller's, so a listener that updates
            // the UI has to switch threads itself.
            listener.onBackground();
          }
        }
      }
    };

    timer.schedule(timerTask, 2000);
  }

  void cancelBackgroundCheck() {
    if (timerTask != null) {
      timerTask.cancel();
    }

    if (timer != null) {
      timer.cancel();
    }

    if (listener != null) {
      if (!inForeground) {
        log.verbose("App moved to foreground");
        listener.onForeground();
      }
    }

    inForeground = true;
  }

  public interface ForegroundListener {
    void onBackground();

    void onForeground();
  }
}
