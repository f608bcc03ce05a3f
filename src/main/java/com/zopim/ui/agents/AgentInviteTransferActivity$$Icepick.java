/*
 * Writes the activity's chosen action type ordinal into a state bundle and reads it back, calling
 * the parent class's save and restore so its fields round-trip too.
 */
package com.zopim.ui.agents;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AgentInviteTransferActivity$$Icepick<T extends com.zopim.ui.agents.AgentInviteTransferActivity> extends com.zopim.ui.shared.BoundZopActivity$$Icepick<T> {
  private static final Map<String, Object> BUNDLERS = new HashMap<String, Object>();
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("com.zopim.ui.agents.AgentInviteTransferActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is nothing to restore, so mTypeInt keeps its default and the
    // parent restore is not called.
    if (state == null) {
      return;
    }
    target.mTypeInt = H.getInt(state, "mTypeInt");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mTypeInt", target.mTypeInt);
  }
}
