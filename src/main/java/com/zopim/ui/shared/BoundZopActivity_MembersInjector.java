/*
 * Static setters that store a presence notifier and an agent status updater into fields of a
 * BoundZopActivity, one field per method, with no checks.
 */
package com.zopim.ui.shared;

import operatinghours.PresenceNotifier;
import session.status.AgentStatusUpdater;

public final class BoundZopActivity_MembersInjector {
  public BoundZopActivity_MembersInjector() { }

  public static void injectPresenceNotifier(BoundZopActivity instance, PresenceNotifier presenceNotifier) {
    instance.presenceNotifier = presenceNotifier;
  }

  public static void injectStatusUpdater(BoundZopActivity instance, AgentStatusUpdater statusUpdater) {
     instance.statusUpdater = statusUpdater;
  }
}
