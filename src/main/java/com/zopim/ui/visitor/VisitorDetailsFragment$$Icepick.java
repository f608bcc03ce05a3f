package com.zopim.ui.visitor;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import w2.b_2;

/**
 * Saves and restores mVisitorNick and mLastVisiblePosition under keys prefixed with this class
 * name. restore must read the same keys that save writes.
 */
public class VisitorDetailsFragment$$Icepick<T extends VisitorDetailsFragment> extends b_2.b_3<T> {
  private static final Map<String, Object> BUNDLERS = new HashMap<>();
  private static final b_2.a_2 bundleHelper = new b_2.a_2(
      "com.zopim.ui.visitor.VisitorDetailsFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so the fields keep their current values.
    if (state == null) return;
    target.mVisitorNick = bundleHelper.c(state, "mVisitorNick");
    target.mLastVisiblePosition = bundleHelper.a(state, "mLastVisiblePosition");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.f(state, "mVisitorNick", target.mVisitorNick);
    bundleHelper.d(state, "mLastVisiblePosition", target.mLastVisiblePosition);
  }
}
