/*
 * Fills the four view fields of an agent row holder from its inflated view and nulls them all on
 * unbind, so the holder no longer refers to the views. Three of the lookups are checked against a
 * view type.
 */
package com.zopim.ui.agents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class AgentListAdapter$AgentItemViewHolder_ViewBinding implements Unbinder {
  private AgentListAdapter.AgentItemViewHolder target;

  public AgentListAdapter$AgentItemViewHolder_ViewBinding(AgentListAdapter.AgentItemViewHolder target, View source) {
    this.target = target;

    target.mAgentAvatarImage = Utils.findRequiredViewAsType(source, R.id.agentListAvatarImage, "field 'mAgentAvatarImage'", ImageView.class);
    target.mAgentStatusImage = Utils.findRequiredViewAsType(source, R.id.agentStatusImage, "field 'mAgentStatusImage'", ImageView.class);
    target.mAgentName = Utils.findRequiredViewAsType(source, R.id.agentName, "field 'mAgentName'", TextView.class);
    // The divider is looked up without a type check, since the field is a plain View.
    target.mAgentSectionDivider = Utils.findRequiredView(source, R.id.agentSectionDivider, "field 'mAgentSectionDivider'");
  }

  @Override
  public void unbind() {
    AgentListAdapter.AgentItemViewHolder target = this.target;
    // Unbinding twice throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgentAvatarImage = null;
    target.mAgentStatusImage = null;
    target.mAgentName = null;
    target.mAgentSectionDivider = null;
  }
}
