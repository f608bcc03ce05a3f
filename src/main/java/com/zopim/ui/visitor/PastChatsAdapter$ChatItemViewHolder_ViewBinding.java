/*
 * Wires the five view fields of a past-chat row holder (agent name, date, last message, rating
 * image and missed label) to views found by id under the row's root. Any missing required view
 * throws. unbind nulls the fields again.
 */
package com.zopim.ui.visitor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class PastChatsAdapter$ChatItemViewHolder_ViewBinding implements Unbinder {
  private PastChatsAdapter.ChatItemViewHolder target;

  public PastChatsAdapter$ChatItemViewHolder_ViewBinding(PastChatsAdapter.ChatItemViewHolder target, View source) {
    this.target = target;

    target.mAgentName = Utils.findRequiredViewAsType(source, R.id.agentName, "field 'mAgentName'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mLastMessage = Utils.findRequiredViewAsType(source, R.id.lastMessage, "field 'mLastMessage'", TextView.class);
    target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", ImageView.class);
    target.mMissed = Utils.findRequiredViewAsType(source, R.id.missed, "field 'mMissed'", TextView.class);
  }

  @Override
  public void unbind() {
    PastChatsAdapter.ChatItemViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgentName = null;
    target.mDate = null;
    target.mLastMessage = null;
    target.mRating = null;
    target.mMissed = null;
  }
}
