/*
 * Fetches the logged-in user's profile through UserInfoApi without any loading UI and forwards it
 * to the listener. load returns at once when nobody is logged in; otherwise it sends the request
 * with a DetailCallback that captures the listener current at that moment. The callback forwards
 * the user only while the activity still exists, the response reports ok and it carries a result.
 */
package com.quavozo.treasure.util.api;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserInfoApi;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;

public class UserManagerTwo {

    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Captured by each request's callback when load runs, so set it before initView or load.
     */
    private OnLoadUserListener mOnLoadUserListener;
    private SupportActivity mActivity;

    public UserManagerTwo(SupportActivity activity) {
        this.mActivity = activity;
    }

    public void setOnLoadUserListener(OnLoadUserListener listener) {
        this.mOnLoadUserListener = listener;
    }

    /**
     * Only starts the first load; there are no views to set up.
     */
    public void initView() {
        load();
    }

    /**
     * 加载用户信息
     */
    public void load() {
        // Checked first so that getLoginUser is not asked for a user id when nobody is logged in.
        if (!mData.getUserData().isUserLogin()) {
            return;
        }
        UserInfoApi userInfoApi = new UserInfoApi(mActivity);
        String userId = mData.getUserData().getLoginUser(false).userId;
        userInfoApi.setUserId(userId);
        // A new request and callback per call; overlapping calls each reach the listener
        // separately.
        userInfoApi.execute(new DetailCallback(mActivity, mOnLoadUserListener));
    }

    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        private WeakReference<SupportActivity> mActivityRef;
        private OnLoadUserListener mOnLoadUserListener;

        public DetailCallback(SupportActivity activity, OnLoadUserListener listener) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(7);
            mOnLoadUserListener = listener;
        }

        @Override
        protected void onShowEnd(ApiResponse<User> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            SupportActivity activity = mActivityRef.get();
            if (activity != null) {
                // On an exception, a non-ok or null response, or a null entity or result, the
                // listener is never called. Callers get no failure signal.
                if (exception != null) {
                    exception.printStackTrace();
                } else {
                    // Unlike UserManager, the response must also report ok before its entity is
                    // read.
                    if (response != null && response.isOk()) {
                        ApiResponse.Entity<User> entity = response.getEntity();
                        if (entity != null && entity.result != null) {
                            User detail = entity.result;
                            if (detail != null) {
                                mOnLoadUserListener.onFinish(detail);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the loaded user only on success.
     */
    public interface OnLoadUserListener {
        void onFinish(User detail);
    }
}
