/*
 * Splash screen that shows its layout and at once starts a user-message-detail request. When the
 * request ends without an upgrade exception, the callback records the current time and posts
 * notifyAdsAlreadyShow about 3 seconds later on the UI handler. The guide step is reported as
 * already shown, so it is skipped. The callback holds the activity only weakly, so a pending
 * request does not keep a finished splash alive.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;

import com.quavozo.treasure.AppUpgradeReceivedException;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserMessageDetailApi;
import com.quavozo.treasure.api.impl.entity.UserMessage;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportBar;
import support.vx.app.SupportSplashActivity;
import support.vx.lang.ProgressInfo;

public class SplashActivity extends SupportSplashActivity {

    /**
     * Start time of the ad display. It is set in onShowAds and again when the request ends, and it
     * must be set before redrectAfterIntervalAds unboxes it.
     */
    private Long mTimeStartAdShow;

    @Override
    protected void onShowInitView(Bundle savedInstanceState) {
        new SupportBar(getContext());
        setContentView(R.layout.splash_activity);

        loadUserMessageDetail();
    }

    @Override
    protected void onShowNav() {
        // warning 此处没有引导逻辑,直接通知导航已经显示,跳过了引导页面
        notifyNavAlreadyShow();
    }

    private void loadUserMessageDetail() {
        UserMessageDetailApi api = new UserMessageDetailApi(this);
        api.execute(new DetailCallback(this));
    }

    /**
     * Static callback with a weak reference, so it holds no implicit link to the activity. It
     * exits early once the activity is gone.
     */
    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<UserMessage> {

        private WeakReference<SplashActivity> mActivity;

        public DetailCallback(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<UserMessage> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            SplashActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<UserMessage> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            SplashActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<UserMessage> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // An upgrade exception skips the redirect entirely.
            if (!(exception instanceof AppUpgradeReceivedException)) {
                final SplashActivity activity = mActivity.get();
                if (activity == null) {
                    return;
                }
                // The start time is reset just before the delay is worked out, so the elapsed time
                // is near 0 and the delay is near 3000 ms.
                activity.mTimeStartAdShow = System.currentTimeMillis();
                activity.redrectAfterIntervalAds();
            }
        }
    }

    // 广告至少显示3秒后再通知
    private void redrectAfterIntervalAds() {
        // Delay is 3000 minus elapsed: 1200 ms elapsed gives 1800 ms. An elapsed time over 3000
        // gives a negative delay, which Handler treats as 0.
        long timeAdShowInterval = System.currentTimeMillis() - mTimeStartAdShow;
        timeAdShowInterval = 3000L - timeAdShowInterval;
        mHandlerUi.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAdsAlreadyShow();
            }
        }, timeAdShowInterval);
    }

    @Override
    protected void onShowAds() {
        // Records when the ads step began showing.
        mTimeStartAdShow = System.currentTimeMillis();
    }

}
