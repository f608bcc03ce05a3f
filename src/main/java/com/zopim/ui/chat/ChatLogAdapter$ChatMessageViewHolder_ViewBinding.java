/*
 * Fills a ChatMessageViewHolder's fields from its row by id when the holder binds, and unbind
 * clears them again. Only the message text and the time are required; they throw
 * IllegalStateException if absent or of the wrong class. The other views are optional and stay
 * null in layouts that lack them.
 */
package com.zopim.ui.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class ChatLogAdapter$ChatMessageViewHolder_ViewBinding implements Unbinder {
  private ChatLogAdapter.ChatMessageViewHolder target;

  public ChatLogAdapter$ChatMessageViewHolder_ViewBinding(
      ChatLogAdapter.ChatMessageViewHolder target, View source) {
    this.target = target;

    target.mChatMessage = Utils.findRequiredViewAsType(source, R.id.chatMessage, "field 'mChatMessage'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    // The progress bar, failed icon, avatar, both translation toggles and the read icon may be
    // null here. The adapter checks each one before use.
    target.mMsgSendingProgress = Utils.findOptionalViewAsType(source, R.id.msgSendingProgress, "field 'mMsgSendingProgress'", ProgressBar.class);
    target.mAvatar = Utils.findOptionalViewAsType(source, R.id.msgAvatar, "field 'mAvatar'", ImageView.class);
    target.mMsgSendFailed = Utils.findOptionalViewAsType(source, R.id.msgSendFailedIcon, "field 'mMsgSendFailed'", ImageView.class);
    target.mVisitorToggleTranslation = Utils.findOptionalViewAsType(source, R.id.visitorToggleTranslation, "field 'mVisitorToggleTranslation'", Button.class);
    target.mAgentToggleTranslation = Utils.findOptionalViewAsType(source, R.id.agentToggleTranslation, "field 'mAgentToggleTranslation'", Button.class);
    target.mReadIcon = Utils.findOptionalViewAsType(source, R.id.readIcon, "field 'mReadIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChatLogAdapter.ChatMessageViewHolder target = this.target;
    // Clearing target first makes any later unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatMessage = null;
    target.mTime = null;
    target.mMsgSendingProgress = null;
    target.mAvatar = null;
    target.mMsgSendFailed = null;
    target.mVisitorToggleTranslation = null;
    target.mAgentToggleTranslation = null;
    target.mReadIcon = null;
  }
}
