package com.zopim.ui.shared;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores the intent arguments across instance state, so a recreated activity keeps
 * them.
 */
public class BoundZopActivity$$Icepick<T extends BoundZopActivity> extends w2.b_2.b_3<T> {
    private static final Map<String, Object> BUNDLERS = new HashMap<>();
    private static final w2.b_2.a_2 H = new w2.b_2.a_2("com.zopim.ui.shared.BoundZopActivity$$Icepick.", BUNDLERS);

  @Override public void restore(final T target, final Bundle state) {
    // With no saved state, the values read from the intent are left as they are.
    if (state == null) return;
    target.mVisitorNick = H.c(state, "mVisitorNick");
    target.mVisitorName = H.c(state, "mVisitorName");
    target.mChannel = H.c(state, "mChannel");
    target.mAgentId = H.c(state, "mAgentId");
    // Subclass fields are restored first, and the superclass after them.
    super.restore(target, state);
  }

  @Override public void save(final T target, final Bundle state) {
    super.save(target, state);
    H.f(state, "mVisitorNick", target.mVisitorNick);
    H.f(state, "mVisitorName", target.mVisitorName);
    H.f(state, "mChannel", target.mChannel);
    H.f(state, "mAgentId", target.mAgentId);
  }
}
