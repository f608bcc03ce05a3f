/*
 * Binds the editable profile row's holder to its views. The constructor looks up five views in the
 * row layout by id, casts them, and stores them in the holder's fields. unbind later nulls those
 * fields and drops the holder. unbind may run only once per binding; a second call finds the
 * holder already cleared and throws IllegalStateException.
 */
package com.zopim.ui.visitor;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zopim.android.R;

public final class VisitorDetailsAdapter$VisitorProfileEditableItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, which is how a repeated unbind is detected.
   */
  private VisitorDetailsAdapter.VisitorProfileEditableItemViewHolder target;

  public VisitorDetailsAdapter$VisitorProfileEditableItemViewHolder_ViewBinding(VisitorDetailsAdapter.VisitorProfileEditableItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: ButterKnife's Utils throws if source lacks the id or the view is
    // not of the given class, and the message names the field.
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.visitorProfileTextLabel, "field 'mLabel'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.visitorProfileEditText, "field 'mEditText'", EditText.class);
    target.mUnderLine = Utils.findRequiredView(source, R.id.visitorUnderLine, "field 'mUnderLine'");
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'mErrorView'", TextView.class);
    target.mEditableFieldIcon = Utils.findRequiredViewAsType(source, R.id.editableFieldIcon, "field 'mEditableFieldIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    VisitorDetailsAdapter.VisitorProfileEditableItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabel = null;
    target.mEditText = null;
    target.mUnderLine = null;
    target.mErrorView = null;
    target.mEditableFieldIcon = null;
  }
}
