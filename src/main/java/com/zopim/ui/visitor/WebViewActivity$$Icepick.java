package com.zopim.ui.visitor;

import android.os.Bundle;

import com.zopim.ui.shared.BoundZopActivity$$Icepick;

import java.util.HashMap;
import java.util.Map;

import w2.b_2;

/**
 * Saves and restores mUrl and mTitle so a recreated screen can reload the page. The parent state
 * is saved first and restored last.
 */
public class WebViewActivity$$Icepick<T extends WebViewActivity> extends BoundZopActivity$$Icepick<T> {
  private static final Map<String, Object> BUNDLERS = new HashMap<>();
  private static final b_2.a_2 bundleHelper = new b_2.a_2(
      "com.zopim.ui.visitor.WebViewActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so nothing is read.
    if (state == null) return;
    target.mUrl = bundleHelper.c(state, "mUrl");
    target.mTitle = bundleHelper.c(state, "mTitle");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.f(state, "mUrl", target.mUrl);
    bundleHelper.f(state, "mTitle", target.mTitle);
  }
}
