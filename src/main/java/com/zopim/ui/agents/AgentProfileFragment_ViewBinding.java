/*
 * Binds the profile fragment's two edit fields, two underline views and invalid-name message from
 * its inflated layout, and nulls all five on unbind.
 */
package com.zopim.ui.agents;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class AgentProfileFragment_ViewBinding implements Unbinder {
  private AgentProfileFragment target;

  public AgentProfileFragment_ViewBinding(AgentProfileFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the layout lacks the id or, for a typed field, if the view has
    // a different type.
    target.mAgentProfileName = Utils.findRequiredViewAsType(source, R.id.agentProfileName, "field 'mAgentProfileName'", EditText.class);
    target.mAgentTag = Utils.findRequiredViewAsType(source, R.id.agentProfileTag, "field 'mAgentTag'", EditText.class);
    // Both underlines are looked up without a type check, since their fields are plain Views.
    target.mAgentNameDivider = Utils.findRequiredView(source, R.id.agentNameUnderLine, "field 'mAgentNameDivider'");
    target.mAgentTagDivider = Utils.findRequiredView(source, R.id.agentTagUnderLine, "field 'mAgentTagDivider'");
    target.mInvalidNameView = Utils.findRequiredViewAsType(source, R.id.invalidNameView, "field 'mInvalidNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    AgentProfileFragment target = this.target;
    // The first unbind nulls the target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgentProfileName = null;
    target.mAgentTag = null;
    target.mAgentNameDivider = null;
    target.mAgentTagDivider = null;
    target.mInvalidNameView = null;
  }
}
