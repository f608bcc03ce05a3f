/*
 * Assigns the required tag layout and title views of a TagsViewHolder by id, throwing
 * IllegalStateException when either is missing, and nulls them in unbind.
 */
package com.zopim.ui.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zopim.ui.shared.views.TagLayout;

public class ChatLogAdapter$TagsViewHolder_ViewBinding implements Unbinder {
  private ChatLogAdapter.TagsViewHolder target;

  public ChatLogAdapter$TagsViewHolder_ViewBinding(ChatLogAdapter.TagsViewHolder target,
      View source) {
    this.target = target;

    // The view must be a TagLayout, because the adapter adds tag chips to it.
    target.mTags = Utils.findRequiredViewAsType(source, R.id.tags, "field 'mTags'", TagLayout.class);
    target.mTagsTitle = Utils.findRequiredViewAsType(source, R.id.tagsTitle, "field 'mTagsTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatLogAdapter.TagsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTags = null;
    target.mTagsTitle = null;
  }
}
