/*
 * Saves and restores WebViewActivity's URL and title in the instance-state bundle on top of the
 * parent activity's state, with keys under a class-qualified prefix. A null bundle on restore
 * returns early and leaves both fields as they are.
 */
package com.zopim.ui.visitor;

import android.os.Bundle;

import com.zopim.ui.shared.BoundZopActivity$$Icepick;

import java.util.HashMap;
import java.util.Map;

import icepick.Injector;

public class WebViewActivity$$Icepick<T extends WebViewActivity> extends BoundZopActivity$$Icepick<T> {
  private static final Map<String, Object> BUNDLERS = new HashMap<>();
  private static final Injector.Helper bundleHelper = new Injector.Helper(
      "com.zopim.ui.visitor.WebViewActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mUrl = bundleHelper.getString(state, "mUrl");
    target.mTitle = bundleHelper.getString(state, "mTitle");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putString(state, "mUrl", target.mUrl);
    bundleHelper.putString(state, "mTitle", target.mTitle);
  }
}
