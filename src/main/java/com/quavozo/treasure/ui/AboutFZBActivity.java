/*
 * Shows a web page in an embedded WebView, taking the bar title and the URL from the intent extras
 * that open() fills in. Once the page reports its own title, that title replaces the one from the
 * intent. SimpleWebViewClient drives the loading layout for each page: loading on start, then
 * success on finish unless an error came first, or failed with a toast on error. The right bar
 * button opens ShareUtil.FZB_QA_URL in LoadWebViewActivity.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavozo.treasure.R;
import com.quavozo.treasure.util.share.ShareUtil;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class AboutFZBActivity extends SupportActivity{
	private WebView mWebView;
	private SupportBar mSupportBar;
	private LoadingLayout mLoadingLayout;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_about_fzb);
		mSupportBar = new SupportBar(this);
		// The title extra only holds until the page loads; onReceivedTitle overwrites it with the
		// page's own title.
		mSupportBar.getTitle().setText(getIntent().getStringExtra("extra_web_view_web_title"));
		mWebView = findViewByID(R.id.webView);
		mLoadingLayout = findViewByID(R.id.loading_layout);
		mWebView.loadUrl(getIntent().getStringExtra("extra_web_view_web_url"));
		mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        // LOAD_NO_CACHE sends every load to the network instead of reading the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mSupportBar.getTitle().setText(title);
            }
        };
        mWebView.setWebChromeClient(chromeClient);

		findViewByID(R.id.supportBarRight).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				LoadWebViewActivity.open(getContext(), ShareUtil.FZB_QA_URL, "富租宝Q&A");
			}
		});
	}

	/**
	 * These two extra keys must match the ones onCreateSupport reads back, or the screen opens
	 * with no URL and no title.
	 */
	public static void open(Context context, String url, String title){
		Intent intent = new Intent(context, AboutFZBActivity.class);
		intent.putExtra("extra_web_view_web_title", title);
		intent.putExtra("extra_web_view_web_url", url);
		context.startActivity(intent);
	}

	class SimpleWebViewClient extends WebViewClient {
		// Set by onReceivedError and cleared by onPageStarted: onPageFinished follows an error too.
		private boolean mLoadFailed;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon){
			super.onPageStarted(webView, url, favicon);
			// Resetting per page keeps an error on an earlier page from suppressing the success
			// status of this one.
			mLoadFailed = false;
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			if (!mLoadFailed) {
				mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
			}
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
			mLoadFailed = true;
			// description is the WebView's own text for the failure, and it goes to the user
			// unchanged.
			mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
			Toast.makeText(getContext() , description , Toast.LENGTH_SHORT).show();
		}
	}

}
