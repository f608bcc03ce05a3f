/*
 * Copies the four visitor and chat argument strings of a BoundZopActivity into a Bundle and back
 * through the icepick Injector helper, each keyed by its field name under this class's prefix.
 */
package com.zopim.ui.shared;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BoundZopActivity$$Icepick<T extends BoundZopActivity> extends icepick.Injector.Object<T> {
    private static final Map<String, Object> BUNDLERS = new HashMap<>();
    private static final icepick.Injector.Helper H = new icepick.Injector.Helper("com.zopim.ui.shared.BoundZopActivity$$Icepick.", BUNDLERS);

  @Override public void restore(final T target, final Bundle state) {
    // A null state means nothing was saved, so the fields keep their current values and the
    // superclass restore is skipped too.
    if (state == null) return;
    target.mVisitorNick = H.getString(state, "mVisitorNick");
    target.mVisitorName = H.getString(state, "mVisitorName");
    target.mChannel = H.getString(state, "mChannel");
    target.mAgentId = H.getString(state, "mAgentId");
    super.restore(target, state);
  }

  @Override public void save(final T target, final Bundle state) {
    // The superclass state is written first, and restore reads it last.
    super.save(target, state);
    H.putString(state, "mVisitorNick", target.mVisitorNick);
    H.putString(state, "mVisitorName", target.mVisitorName);
    H.putString(state, "mChannel", target.mChannel);
    H.putString(state, "mAgentId", target.mAgentId);
  }
}
