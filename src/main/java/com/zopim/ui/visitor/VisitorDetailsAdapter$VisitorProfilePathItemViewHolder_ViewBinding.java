/*
 * Binds the visitor path row to its holder. The constructor looks up the path TextView and three
 * plain Views: the top and bottom connector lines and the bottom padding. unbind nulls all four
 * fields and releases the holder, throwing IllegalStateException if it runs twice.
 */
package com.zopim.ui.visitor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public final class VisitorDetailsAdapter$VisitorProfilePathItemViewHolder_ViewBinding implements Unbinder {
  private VisitorDetailsAdapter.VisitorProfilePathItemViewHolder target;

  public VisitorDetailsAdapter$VisitorProfilePathItemViewHolder_ViewBinding(
      VisitorDetailsAdapter.VisitorProfilePathItemViewHolder target, View source) {
    this.target = target;

    target.mPathView = Utils.findRequiredViewAsType(source, R.id.visitorProfilePathView, "field 'mPathView'", TextView.class);
    // findRequiredView returns an uncast View; the adapter only toggles these three views'
    // visibility.
    target.mTopLine = Utils.findRequiredView(source, R.id.visitorPathTopLine, "field 'mTopLine'");
    target.mBottomLine = Utils.findRequiredView(source, R.id.visitorPathBottomLine, "field 'mBottomLine'");
    target.mBottomPaddingView = Utils.findRequiredView(source, R.id.bottomPaddingView, "field 'mBottomPaddingView'");
  }

  @Override
  public void unbind() {
    VisitorDetailsAdapter.VisitorProfilePathItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPathView = null;
    target.mTopLine = null;
    target.mBottomLine = null;
    target.mBottomPaddingView = null;
  }
}
