/*
 * Binds the two label/value pairs of the multi-field profile row to the holder's fields. It looks
 * up four TextViews by id in the row layout when constructed. unbind nulls those fields and
 * releases the holder; calling unbind a second time throws IllegalStateException because the
 * holder reference is already gone.
 */
package com.zopim.ui.visitor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class VisitorDetailsAdapter$VisitorProfileMultiFieldViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards marks the binding as cleared.
   */
  private VisitorDetailsAdapter.VisitorProfileMultiFieldViewHolder target;

  public VisitorDetailsAdapter$VisitorProfileMultiFieldViewHolder_ViewBinding(VisitorDetailsAdapter.VisitorProfileMultiFieldViewHolder target,
      View source) {
    this.target = target;

    target.mLabel1 = Utils.findRequiredViewAsType(source, R.id.profileTextLabel1, "field 'mLabel1'", TextView.class);
    target.mLabel2 = Utils.findRequiredViewAsType(source, R.id.profileTextLabel2, "field 'mLabel2'", TextView.class);
    target.mTextContent1 = Utils.findRequiredViewAsType(source, R.id.profileTextContent1, "field 'mTextContent1'", TextView.class);
    target.mTextContent2 = Utils.findRequiredViewAsType(source, R.id.profileTextContent2, "field 'mTextContent2'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitorDetailsAdapter.VisitorProfileMultiFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabel1 = null;
    target.mLabel2 = null;
    target.mTextContent1 = null;
    target.mTextContent2 = null;
  }
}
