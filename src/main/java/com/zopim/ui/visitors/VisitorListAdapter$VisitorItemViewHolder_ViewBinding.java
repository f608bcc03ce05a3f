/*
 * Connects a visitor row's views to its holder's fields and releases them again. The constructor
 * finds each view by id in the row view; the six text and image fields are also checked against
 * their expected type, and any missing view makes the lookup fail. unbind nulls every field it set
 * and can run only once per binding.
 */
package com.zopim.ui.visitors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class VisitorListAdapter$VisitorItemViewHolder_ViewBinding implements Unbinder {
  private VisitorListAdapter.VisitorItemViewHolder target;

  public VisitorListAdapter$VisitorItemViewHolder_ViewBinding(VisitorListAdapter.VisitorItemViewHolder target,
      View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mPage = Utils.findRequiredViewAsType(source, R.id.page, "field 'mPage'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
    target.mFlag = Utils.findRequiredViewAsType(source, R.id.imageViewCountry, "field 'mFlag'", ImageView.class);
    target.mBrowser = Utils.findRequiredViewAsType(source, R.id.imageViewBrowser, "field 'mBrowser'", ImageView.class);
    target.mPlatform = Utils.findRequiredViewAsType(source, R.id.imageViewPlatform, "field 'mPlatform'", ImageView.class);
    // The border and the no-permission icon are plain View fields, so they are looked up without a
    // type check.
    target.mBottomBorder = Utils.findRequiredView(source, R.id.borderBottom, "field 'mBottomBorder'");
    target.mNoPermissionIcon = Utils.findRequiredView(source, R.id.noPermissionIcon, "field 'mNoPermissionIcon'");
  }

  @Override
  public void unbind() {
    VisitorListAdapter.VisitorItemViewHolder target = this.target;
    // A second unbind throws because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mPage = null;
    target.mDescription = null;
    target.mFlag = null;
    target.mBrowser = null;
    target.mPlatform = null;
    target.mBottomBorder = null;
    target.mNoPermissionIcon = null;
  }
}
