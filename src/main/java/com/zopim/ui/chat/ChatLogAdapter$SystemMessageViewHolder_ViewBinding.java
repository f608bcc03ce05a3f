/*
 * Binds the single required system-message text view to its holder by id and clears it in unbind,
 * which may run only once.
 */
package com.zopim.ui.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class ChatLogAdapter$SystemMessageViewHolder_ViewBinding implements Unbinder {
  private ChatLogAdapter.SystemMessageViewHolder target;

  public ChatLogAdapter$SystemMessageViewHolder_ViewBinding(
      ChatLogAdapter.SystemMessageViewHolder target, View source) {
    this.target = target;

    target.mSystemMessage = Utils.findRequiredViewAsType(source, R.id.systemMessage, "field 'mSystemMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatLogAdapter.SystemMessageViewHolder target = this.target;
    // A null target means unbind already ran, so the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSystemMessage = null;
  }
}
