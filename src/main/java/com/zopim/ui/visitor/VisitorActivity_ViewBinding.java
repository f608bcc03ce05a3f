/*
 * Extends the base activity binding: after the parent binds its views, the tabs and viewPager
 * views are attached to mTabLayout and mViewPager, failing fast if either is missing or mistyped.
 * unbind clears these two fields before letting the parent clear its own, and throws if it is
 * called twice.
 */
package com.zopim.ui.visitor;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zopim.android.R;
import com.zopim.ui.shared.BoundZopActivity_ViewBinding;

public class VisitorActivity_ViewBinding extends BoundZopActivity_ViewBinding {
  private VisitorActivity target;

  public VisitorActivity_ViewBinding(VisitorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    VisitorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;

    super.unbind();
  }
}
