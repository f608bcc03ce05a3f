/*
 * Connects a ChatFileViewHolder's fields to the views of its row. The constructor looks up each
 * view by id under the row's root view and assigns it, and unbind sets every field back to null.
 * ButterKnife.bind in the holder's constructor creates this object. A required lookup throws
 * IllegalStateException when the id is missing or the view has the wrong type, while an optional
 * lookup leaves its field null.
 */
package com.zopim.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class ChatLogAdapter$ChatFileViewHolder_ViewBinding implements Unbinder {
  private ChatLogAdapter.ChatFileViewHolder target;

  public ChatLogAdapter$ChatFileViewHolder_ViewBinding(ChatLogAdapter.ChatFileViewHolder target,
      View source) {
    this.target = target;

    target.mChatImageView = Utils.findRequiredViewAsType(source, R.id.imageViewChatMessage, "field 'mChatImageView'", ImageView.class);
    // The avatar, loading spinner and read icon are optional. File layouts without them bind with
    // null fields, and the adapter null-checks these fields before use.
    target.mAvatar = Utils.findOptionalViewAsType(source, R.id.msgAvatar, "field 'mAvatar'", ImageView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'mFileName'", TextView.class);
    target.mFileView = Utils.findRequiredView(source, R.id.fileView, "field 'mFileView'");
    target.mImgContainer = Utils.findRequiredView(source, R.id.chatMsgImageContainer, "field 'mImgContainer'");
    target.mImgLoadingProgressBar = Utils.findOptionalViewAsType(source, R.id.imgLoadingProgressBar, "field 'mImgLoadingProgressBar'", ProgressBar.class);
    target.mReadIcon = Utils.findOptionalViewAsType(source, R.id.readIcon, "field 'mReadIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChatLogAdapter.ChatFileViewHolder target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatImageView = null;
    target.mAvatar = null;
    target.mTime = null;
    target.mFileName = null;
    target.mFileView = null;
    target.mImgContainer = null;
    target.mImgLoadingProgressBar = null;
    target.mReadIcon = null;
  }
}
