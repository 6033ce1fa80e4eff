/*
 * Loads the logged-in user's profile through UserInfoApi and moves a LoadingLayout through its
 * loading, success, empty and failed states. initView must run before load, because load uses the
 * layout that initView looks up; initView also wires the layout's retry button to load and starts
 * the first request. Each load first shows the loading state, then a DetailCallback holding the
 * listener and a weak reference to the layout maps the response to a final state and, on success,
 * hands the user to the listener.
 */
package com.quavozo.treasure.util.api;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.UserInfoApi;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.widget.loadingLayout.LoadingLayout;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;

public class UserManager {

    private MainData mData = (MainData) MainData.getInstance();

    /**
     * Set only in initView; load depends on it being non-null.
     */
    private LoadingLayout mLoadingLayout;

    private OnLoadUserListener mOnLoadUserListener;
    private SupportActivity mActivity;

    public UserManager(SupportActivity activity) {
        this.mActivity = activity;
    }

    public void setOnLoadUserListener(OnLoadUserListener listener) {
        this.mOnLoadUserListener = listener;
    }

    public void initView() {
        mLoadingLayout = mActivity.findViewByID(R.id.loading_layout);
        mLoadingLayout.setRetryListener(new LoadingLayout.OnRetryListener() {
            @Override
            public void retry() {
                // Retry runs the full load again, so the layout returns to the loading state
                // before the new request.
                load();
            }
        });
        load();
    }

    /**
     * 加载用户信息
     */
    public void load() {
        // Loading is shown before the request so the layout never stays in a stale success or
        // failed state during a reload.
        mLoadingLayout.setLoadingStatus(LoadingLayout.Status.loading);
        UserInfoApi userInfoApi = new UserInfoApi(mActivity);
        String userId = mData.getUserData().getLoginUser(false).userId;
        userInfoApi.setUserId(userId);
        // The listener is captured here, so it must be set before initView or load to receive this
        // result.
        userInfoApi.execute(new DetailCallback(mActivity, mOnLoadUserListener, mLoadingLayout));
    }

    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        private WeakReference<SupportActivity> mActivityRef;
        private OnLoadUserListener mOnLoadUserListener;
        private WeakReference<LoadingLayout> mLoadingLayoutRef;

        public DetailCallback(SupportActivity activity, OnLoadUserListener listener, LoadingLayout loadingLayout) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(7);
            mOnLoadUserListener = listener;
            mLoadingLayoutRef = new WeakReference<>(loadingLayout);
        }

        @Override
        protected void onShowEnd(ApiResponse<User> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            SupportActivity activity = mActivityRef.get();
            // If the activity is gone, nothing is updated and the layout keeps its loading state.
            if (activity != null) {
                if (exception != null) {
                    exception.printStackTrace();
                    // An exception moves the layout to failed, where its retry listener can start
                    // load again.
                    mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
                } else {
                    if (response != null) {
                        ApiResponse.Entity<User> entity = response.getEntity();
                        // There is no status-code check: any non-null response whose entity
                        // carries a result counts as success, while a missing entity or result
                        // shows the failed state.
                        if (entity != null && entity.result != null) {
                            User detail = entity.result;
                            if (detail != null) {
                                // The listener runs before the layout switches to success, so its
                                // view updates happen while loading is still shown.
                                mOnLoadUserListener.onFinish(detail);
                                mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_success);
                            } else {
                                mLoadingLayoutRef.get().setEmptyInfo("获取用户信息失败");
                                mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_empty);
                            }
                        } else {
                            mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
                        }
                    } else {
                        mLoadingLayoutRef.get().setLoadingStatus(LoadingLayout.Status.loading_failed);
                    }
                }
            }
        }
    }

    /**
     * Receives the loaded user on success only; failures are reported through the layout instead.
     */
    public interface OnLoadUserListener {
        void onFinish(User detail);
    }
}
