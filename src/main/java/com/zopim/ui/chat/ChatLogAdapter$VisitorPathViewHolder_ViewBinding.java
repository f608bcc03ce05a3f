/*
 * Binds the required viewing text view of a VisitorPathViewHolder by id and releases it in unbind,
 * which throws if called twice.
 */
package com.zopim.ui.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class ChatLogAdapter$VisitorPathViewHolder_ViewBinding implements Unbinder {
  private ChatLogAdapter.VisitorPathViewHolder target;

  public ChatLogAdapter$VisitorPathViewHolder_ViewBinding(
      ChatLogAdapter.VisitorPathViewHolder target, View source) {
    this.target = target;

    target.mViewing = Utils.findRequiredViewAsType(source, R.id.viewing, "field 'mViewing'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatLogAdapter.VisitorPathViewHolder target = this.target;
    // Guards against a second unbind after the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewing = null;
  }
}
