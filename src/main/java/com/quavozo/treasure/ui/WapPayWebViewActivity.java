/*
 * Shows a payment page in a WebView and reports a successful payment to the activity that opened
 * it. open() passes the title and URL and starts the screen with REQUEST_CODE_JD_PAY. The page's
 * script calls clickOnAndroid on the object registered as "appWapPay". SimpleWebViewClient keeps
 * every navigation inside the WebView and moves LoadingLayout through its loading, success and
 * failure states. A true status sets RESULT_OK and closes the screen.
 */
package com.quavozo.treasure.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quavozo.treasure.R;
import com.quavozo.treasure.util.ToastUtil;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class WapPayWebViewActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private WebView mWebView;

    /**
     * Callers compare the request code in onActivityResult against this value to recognise the
     * payment result.
     */
    public final static int REQUEST_CODE_JD_PAY = 2222;
    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_security_agreement);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getIntent().getStringExtra("extra_web_view_web_title"));
        mWebView = findViewByID(R.id.webView);
        mLoadingLayout = findViewByID(R.id.loading_layout);
        mWebView.loadUrl(getIntent().getStringExtra("extra_web_view_web_url"));
        mWebView.setWebViewClient(new SimpleWebViewClient());
        // LOAD_NO_CACHE makes every load fetch the page from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebSettings settings = mWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        // The page's JavaScript reaches this object as appWapPay, which only works because
        // JavaScript was enabled just above.
        mWebView.addJavascriptInterface(new JDPay(), "appWapPay");
    }

    public static void open(SupportActivity activity, String url, String title) {
        Intent intent = new Intent(activity, WapPayWebViewActivity.class);
        intent.putExtra("extra_web_view_web_title", title);
        intent.putExtra("extra_web_view_web_url", url);
        activity.startActivityForResult(intent, REQUEST_CODE_JD_PAY);
    }

    class SimpleWebViewClient extends WebViewClient {
        // Set by onReceivedError and cleared by onPageStarted: onPageFinished follows an error too.
        private boolean mLoadFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView instead of an external app; returning true
            // tells WebView the app has handled the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadFailed = false;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error, the failed status set by onReceivedError stays visible instead of
            // being replaced by success.
            if (!mLoadFailed) {
                mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_success);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadFailed = true;
            mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading_failed);
            // description is the WebView's own error text and is shown unchanged.
            Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
        }
    }

    public class JDPay {
        @JavascriptInterface
        public void clickOnAndroid(String orderNo, boolean status, int type) {
            if (status) {
                ToastUtil.showShort("支付成功");
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showShort("支付取消或失败");
            }
        }
    }
}
