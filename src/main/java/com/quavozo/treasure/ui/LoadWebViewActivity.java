/*
 * Displays a web page in a WebView, with the title and URL passed as extras by open().
 * onCreateSupport sets the bar title, loads the URL, turns on wide viewport, overview mode and
 * JavaScript, and switches off the cache. SimpleWebViewClient keeps every navigation inside this
 * WebView and drives the LoadingLayout between loading, success and failure.
 */
package com.quavozo.treasure.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavozo.treasure.R;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class LoadWebViewActivity extends SupportActivity {
    /**
     * Extra keys written by open() and read back in onCreateSupport.
     */
    private static final String EXTRA_WEB_VIEW_WEB_TITLE = "extra_web_view_web_title";
    private static final String EXTRA_WEB_VIEW_WEB_URL = "extra_web_view_web_url";
    private WebView mWebView;
    private SupportBar mSupportBar;
    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout has to provide the webView and loading_layout views looked up below.
        setContentView(R.layout.activity_security_agreement);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getIntent().getStringExtra(EXTRA_WEB_VIEW_WEB_TITLE));
        mWebView = findViewByID(R.id.webView);
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_WEB_VIEW_WEB_URL));
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    class SimpleWebViewClient extends WebViewClient {
        // Set by onReceivedError and cleared by onPageStarted: onPageFinished follows an error too.
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into this same WebView; returning true tells WebView the host
            // has taken care of the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared for each new page so an earlier failure does not hold back the success
            // state.
            mLoadFailed = false;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Without this check, the onPageFinished that follows an error would replace the
            // failed state with success.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            // WebView's own error description is shown to the user as it is.
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the page with no result expected; title and URL travel only as extras.
     */
    public static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, LoadWebViewActivity.class);
        intent.putExtra(EXTRA_WEB_VIEW_WEB_TITLE, title);
        intent.putExtra(EXTRA_WEB_VIEW_WEB_URL, url);
        context.startActivity(intent);
    }
}
