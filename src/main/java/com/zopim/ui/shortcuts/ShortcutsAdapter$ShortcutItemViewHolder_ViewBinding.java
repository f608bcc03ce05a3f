/*
 * Wires the four view fields of a shortcut row holder to the views found by id under the row's
 * root, throwing if any required view is missing. unbind nulls those fields again.
 */
package com.zopim.ui.shortcuts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zopim.ui.shared.views.TagLayout;

public class ShortcutsAdapter$ShortcutItemViewHolder_ViewBinding implements Unbinder {
  private ShortcutsAdapter.ShortcutItemViewHolder target;

  public ShortcutsAdapter$ShortcutItemViewHolder_ViewBinding(ShortcutsAdapter.ShortcutItemViewHolder target,
      View source) {
    this.target = target;

    target.mShortcutKey = Utils.findRequiredViewAsType(source, R.id.shortcutKey, "field 'mShortcutKey'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.shortcutMessage, "field 'mMessage'", TextView.class);
    target.mOptions = Utils.findRequiredViewAsType(source, R.id.shortcutOptions, "field 'mOptions'", TextView.class);
    target.mTags = Utils.findRequiredViewAsType(source, R.id.shortcutTags, "field 'mTags'", TagLayout.class);
  }

  @Override
  public void unbind() {
    ShortcutsAdapter.ShortcutItemViewHolder target = this.target;
    // unbind may run only once. The first call drops the target, so a second call finds it null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShortcutKey = null;
    target.mMessage = null;
    target.mOptions = null;
    target.mTags = null;
  }
}
