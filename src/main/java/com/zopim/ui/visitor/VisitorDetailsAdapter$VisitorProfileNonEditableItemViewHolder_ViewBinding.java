/*
 * Binds the read-only profile row's label and value TextViews into the holder when constructed.
 * unbind nulls both fields and drops the holder, and a repeated unbind throws
 * IllegalStateException.
 */
package com.zopim.ui.visitor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public final class VisitorDetailsAdapter$VisitorProfileNonEditableItemViewHolder_ViewBinding implements Unbinder {
  private VisitorDetailsAdapter.VisitorProfileNonEditableItemViewHolder target;

  public VisitorDetailsAdapter$VisitorProfileNonEditableItemViewHolder_ViewBinding(
      VisitorDetailsAdapter.VisitorProfileNonEditableItemViewHolder target, View source) {
    this.target = target;

    target.mLabel = Utils.findRequiredViewAsType(source, R.id.profileNonEditableLabel, "field 'mLabel'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.profileNonEditableText, "field 'mContent'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitorDetailsAdapter.VisitorProfileNonEditableItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabel = null;
    target.mContent = null;
  }
}
