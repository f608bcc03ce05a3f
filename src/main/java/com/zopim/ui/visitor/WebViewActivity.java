/*
 * Shows one web page in a full-screen WebView, with its URL and title taken from the launching
 * intent. The activity closes when no URL is given, runs JavaScript, and hides the page behind a
 * spinner while each page loads. When a page finishes loading, its own title replaces the one from
 * the intent. Back steps through the page history before leaving, and a load error is reported in
 * a toast.
 */
package com.zopim.ui.visitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.BoundZopActivity;

public class WebViewActivity extends BoundZopActivity {

	@BindView(R.id.webView)
	WebView mWebview;
	@BindView(R.id.urlLoadingProgress)
	ProgressBar mUrlLoadingProgress;

	String mUrl;
	String mTitle;

	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			// The close icon stands in for the up arrow; pressing it finishes the activity.
			actionBar.setHomeAsUpIndicator(R.drawable.icon_close);
			actionBar.setTitle(mTitle);
		}
	}

	@Override
	protected void onZopimServiceReady(final ZopimService service) {
		setupActionBar();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mUrl = getIntent().getStringExtra("visitor.path.url");
		mTitle = getIntent().getStringExtra("visitor.path.title");
		// A missing or empty URL extra closes the screen.
		if (mUrl == null || mUrl.isEmpty()) {
			finish();
		}
		ButterKnife.bind(this);
		final int color = ContextCompat.getColor(this, R.color.zop_orange);
		mUrlLoadingProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		mWebview.getSettings().setJavaScriptEnabled(true);
		// The client is handed this activity so its error toast has a context.
		mWebview.setWebViewClient(new WebClient(WebViewActivity.this));
		mWebview.loadUrl(mUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks back through pages visited inside the WebView; the default back
		// handling runs only when there is no such history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same empty-URL rule as in onCreate is applied again each time the activity resumes.
		if (mUrl == null || mUrl.isEmpty()) {
			finish();
		}
	}

	private class WebClient extends WebViewClient {
		final Activity activity;

		WebClient(final Activity activity) {
			this.activity = activity;
		}

		/**
		 * The title becomes the page's, which falls back to the page URL when the page has no
		 * title; it is kept so that a later action bar setup shows it too.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Swaps from spinner back to page once loading ends, undoing what onPageStarted did.
			mUrlLoadingProgress.setVisibility(View.GONE);
			mWebview.setVisibility(View.VISIBLE);
			mTitle = (view.getTitle() != null && !view.getTitle().isEmpty()) ? view.getTitle() : view.getUrl();
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(mTitle);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mUrlLoadingProgress.setVisibility(View.VISIBLE);
			mWebview.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			// The failing URL is filled into the message string.
			Toast.makeText(activity, getString(R.string.zopim_android_visitor_path_loading_failed, failingUrl), Toast.LENGTH_SHORT).show();
		}
	}
}
