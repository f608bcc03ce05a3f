/*
 * Binds LoadingActivity's cancel button and progress bar from the given root view, failing if
 * either id is missing or has the wrong type. unbind clears both fields and then the base
 * bindings.
 */
package com.zopim.ui.loading;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zopim.ui.shared.BoundZopActivity_ViewBinding;

public class LoadingActivity_ViewBinding extends BoundZopActivity_ViewBinding {
  private LoadingActivity target;

  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    super(target, source);
    this.target = target;
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.loadingCancelLoginButton, "field 'mCancelButton'", Button.class);
    target.mMsgLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'mMsgLoadingProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoadingActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mCancelButton = null;
      target.mMsgLoadingProgressBar = null;
      super.unbind();
    }
  }
}
