/*
 * Butter Knife binding for one chat row. It copies the avatar, name, message, tags and
 * bottom-border views from the row layout into the ChatItemViewHolder fields, and fails if a
 * required view is missing or has the wrong type. unbind nulls all five fields, and a second call
 * throws IllegalStateException.
 */
package com.zopim.ui.chats;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zopim.ui.shared.views.TagLayout;

public class ChatsListAdapter$ChatItemViewHolder_ViewBinding implements Unbinder {
  private ChatsListAdapter.ChatItemViewHolder target;

  public ChatsListAdapter$ChatItemViewHolder_ViewBinding(ChatsListAdapter.ChatItemViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mMsg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'mMsg'", TextView.class);
    target.mTags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'mTags'", TagLayout.class);
    // borderBottom is bound as a plain View because the adapter only changes its visibility.
    target.mBottomBorder = Utils.findRequiredView(source, R.id.borderBottom, "field 'mBottomBorder'");
  }

  public void unbind() {
    ChatsListAdapter.ChatItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
    target.mMsg = null;
    target.mTags = null;
    target.mBottomBorder = null;
  }
}
