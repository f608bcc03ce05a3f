/*
 * Attaches the pastChatsList view in the inflated layout to the fragment's mRecyclerView, failing
 * at bind time if that view is missing or of another type; unbind clears the field again.
 */
package com.zopim.ui.visitor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

public class PastChatsFragment_ViewBinding implements Unbinder {
  private PastChatsFragment target;

  public PastChatsFragment_ViewBinding(PastChatsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pastChatsList, "field 'mRecyclerView'", RecyclerViewWithEmptyView.class);
  }

  @Override
  public void unbind() {
    PastChatsFragment target = this.target;
    // A second unbind on the same binding throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
