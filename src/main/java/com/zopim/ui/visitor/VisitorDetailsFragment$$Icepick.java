/*
 * Saves and restores VisitorDetailsFragment's nickname and last visible list position in the
 * instance-state bundle, under keys handled by a helper built with a class-qualified prefix. A
 * null bundle on restore leaves both fields untouched. restore reads these fields before the
 * parent's, while save writes them after.
 */
package com.zopim.ui.visitor;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import icepick.Injector;

public class VisitorDetailsFragment$$Icepick<T extends VisitorDetailsFragment> extends Injector.Object<T> {
  private static final Map<String, Object> BUNDLERS = new HashMap<>();
  private static final Injector.Helper bundleHelper = new Injector.Helper(
      "com.zopim.ui.visitor.VisitorDetailsFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mVisitorNick = bundleHelper.getString(state, "mVisitorNick");
    target.mLastVisiblePosition = bundleHelper.getInt(state, "mLastVisiblePosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putString(state, "mVisitorNick", target.mVisitorNick);
    bundleHelper.putInt(state, "mLastVisiblePosition", target.mLastVisiblePosition);
  }
}
