/*
 * Finds the fragment's agent list view inside the given root view and assigns it to the fragment's
 * field, then sets that field back to null on unbind.
 */
package com.zopim.ui.agents;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

public class AgentActionFragment_ViewBinding implements Unbinder {
  private AgentActionFragment target;

  public AgentActionFragment_ViewBinding(AgentActionFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.agentList, "field 'mRecyclerView'", RecyclerViewWithEmptyView.class);
  }

  @Override
  public void unbind() {
    AgentActionFragment target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
