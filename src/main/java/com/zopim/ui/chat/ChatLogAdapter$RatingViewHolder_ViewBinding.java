/*
 * Assigns the rating row's icon, title, comment and time views to the RatingViewHolder by id, and
 * unbind sets them back to null. All four are required lookups, so each throws
 * IllegalStateException when its view is absent.
 */
package com.zopim.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public class ChatLogAdapter$RatingViewHolder_ViewBinding implements Unbinder {
  private ChatLogAdapter.RatingViewHolder target;

  public ChatLogAdapter$RatingViewHolder_ViewBinding(ChatLogAdapter.RatingViewHolder target,
      View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.ratingIcon, "field 'mIcon'", ImageView.class);
    target.mRatingTitle = Utils.findRequiredViewAsType(source, R.id.ratingTitle, "field 'mRatingTitle'", TextView.class);
    target.mRatingComment = Utils.findRequiredViewAsType(source, R.id.ratingComment, "field 'mRatingComment'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.ratingTime, "field 'mTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatLogAdapter.RatingViewHolder target = this.target;
    // Only one unbind is allowed, because the cleared target makes a repeat call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mRatingTitle = null;
    target.mRatingComment = null;
    target.mTime = null;
  }
}
