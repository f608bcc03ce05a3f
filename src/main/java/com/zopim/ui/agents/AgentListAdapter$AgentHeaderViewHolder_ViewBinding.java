/*
 * Binds the header holder's title TextView from the inflated row and clears it again on unbind.
 * The lookup fails if the layout lacks that id.
 */
package com.zopim.ui.agents;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class AgentListAdapter$AgentHeaderViewHolder_ViewBinding implements Unbinder {
  private AgentListAdapter.AgentHeaderViewHolder target;

  public AgentListAdapter$AgentHeaderViewHolder_ViewBinding(AgentListAdapter.AgentHeaderViewHolder target, View source) {
    this.target = target;

    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.agentHeaderTitle, "field 'mHeaderTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AgentListAdapter.AgentHeaderViewHolder target = this.target;
    // A second unbind throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTitle = null;
  }
}
