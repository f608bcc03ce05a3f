package com.zopim.ui.shared;

import app.support.Analytics2;
import app.support.ConnectivityReceiver;

public final class NetworkAwareActivity_MembersInjector {
  public NetworkAwareActivity_MembersInjector() { }

  /**
   * Sets the injected fields of NetworkAwareActivity2. backgroundMonitor must be set before the
   * first onPause or onResume, which call it without a null check.
   */
  public static void injectBackgroundMonitor(NetworkAwareActivity2 instance, ForegroundDetector backgroundMonitor) {
    instance.backgroundMonitor = backgroundMonitor;
  }

  public static void injectTracker(NetworkAwareActivity2 instance, Analytics2 tracker) {
    instance.tracker = tracker;
  }

  public static void injectConnectionWatcher(NetworkAwareActivity2 instance, ConnectivityReceiver connectionWatcher) {
    instance.connectionWatcher = connectionWatcher;
  }
}
