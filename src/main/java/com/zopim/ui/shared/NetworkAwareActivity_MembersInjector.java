package com.zopim.ui.shared;

import app.support.Analytics;
import app.support.ConnectivityReceiver;

public final class NetworkAwareActivity_MembersInjector {
  public NetworkAwareActivity_MembersInjector() { }

  /**
   * Sets the injected fields of NetworkAwareActivity. backgroundMonitor must be set before the
   * first onPause or onResume, which call it without a null check.
   */
  public static void injectBackgroundMonitor(NetworkAwareActivity instance, ForegroundDetector backgroundMonitor) {
    instance.backgroundMonitor = backgroundMonitor;
  }

  public static void injectTracker(NetworkAwareActivity instance, Analytics tracker) {
    instance.tracker = tracker;
  }

  public static void injectConnectionWatcher(NetworkAwareActivity instance, ConnectivityReceiver connectionWatcher) {
    instance.connectionWatcher = connectionWatcher;
  }
}
