/*
 * Attaches the profileList view to the fragment's mRecyclerView, failing at bind time if it is
 * missing or of another type; the fragment keeps this binding as unbinder.
 */
package com.zopim.ui.visitor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

public class VisitorDetailsFragment_ViewBinding implements Unbinder {
  private VisitorDetailsFragment target;

  public VisitorDetailsFragment_ViewBinding(VisitorDetailsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.profileList, "field 'mRecyclerView'", RecyclerViewWithEmptyView.class);
  }

  @Override
  public void unbind() {
    VisitorDetailsFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
