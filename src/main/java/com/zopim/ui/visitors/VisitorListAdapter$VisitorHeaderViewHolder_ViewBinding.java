/*
 * Connects a visitor-section header row's views to its holder and releases them. The constructor
 * looks up the arrow indicator and the name text by id in the row view, and each lookup fails if
 * the view is missing or of the wrong type. unbind later clears both fields.
 */
package com.zopim.ui.visitors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class VisitorListAdapter$VisitorHeaderViewHolder_ViewBinding implements Unbinder {
  private VisitorListAdapter.VisitorHeaderViewHolder target;

  public VisitorListAdapter$VisitorHeaderViewHolder_ViewBinding(VisitorListAdapter.VisitorHeaderViewHolder target,
      View source) {
    this.target = target;

    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.row_name, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitorListAdapter.VisitorHeaderViewHolder target = this.target;
    // A second unbind throws here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicator = null;
    target.mName = null;
  }
}
