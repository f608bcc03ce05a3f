/*
 * Binds the section title row's single TextView into its holder on construction. unbind clears the
 * field and the holder, and throws IllegalStateException when called again after that.
 */
package com.zopim.ui.visitor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public final class VisitorDetailsAdapter$VisitorProfileTitleItemViewHolder_ViewBinding implements Unbinder {
  private VisitorDetailsAdapter.VisitorProfileTitleItemViewHolder target;

  public VisitorDetailsAdapter$VisitorProfileTitleItemViewHolder_ViewBinding(
      VisitorDetailsAdapter.VisitorProfileTitleItemViewHolder target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.visitorProfileTitleView, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitorDetailsAdapter.VisitorProfileTitleItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
