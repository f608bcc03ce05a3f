/*
 * Saves the mChatChannel and mVisitorName fields of a PastChatsFragment into a state Bundle and
 * restores them. Restore ignores a null bundle and leaves the fields unchanged. Superclass state
 * is written before the two fields on save, and restored after them.
 */
package com.zopim.ui.visitor;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import icepick.Injector;

public class PastChatsFragment$$Icepick<T extends PastChatsFragment> extends Injector.Object<T> {
  private static final Map<String, Object> BUNDLERS = new HashMap<>();
  private static final Injector.Helper HELPER = new Injector.Helper("com.zopim.ui.visitor.PastChatsFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mChatChannel = HELPER.getString(state, "mChatChannel");
    target.mVisitorName = HELPER.getString(state, "mVisitorName");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    HELPER.putString(state, "mChatChannel", target.mChatChannel);
    HELPER.putString(state, "mVisitorName", target.mVisitorName);
  }
}
