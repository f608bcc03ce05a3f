/*
 * Extends the base activity binding: after the parent binds its views, the webView and
 * urlLoadingProgress views are attached to mWebview and mUrlLoadingProgress, failing fast if
 * either is missing or mistyped. unbind clears these two fields before the parent clears its own,
 * and throws if it is called twice.
 */
package com.zopim.ui.visitor;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.zopim.android.R;
import com.zopim.ui.shared.BoundZopActivity_ViewBinding;

public class WebViewActivity_ViewBinding extends BoundZopActivity_ViewBinding {
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebview'", WebView.class);
    target.mUrlLoadingProgress = Utils.findRequiredViewAsType(source, R.id.urlLoadingProgress, "field 'mUrlLoadingProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
    target.mUrlLoadingProgress = null;

    super.unbind();
  }
}
