/*
 * Sends a work-status change for the logged-in user through ServiceOnOffApi and, once the server
 * accepts it, reflects it locally. load builds the request from the login user and hands a
 * DetailCallback that user object, the requested status, the listener and the icon; the callback
 * applies them when the response arrives. The listener is captured when load runs, so set it
 * first: a later setOnServiceOnOffListener does not reach requests already sent. The callback
 * holds the activity and icon weakly and drops the response once the activity is gone.
 */
package com.quavozo.treasure.util.api;

import android.widget.ImageView;

import com.quavozo.treasure.MainData;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.ServiceOnOffApi;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.ToastUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;

/**
 * Sends the logged-in user's work status to the server. On success it copies the status into the
 * cached user, switches the on/off icon and passes the result to the listener, if one is set.
 */
public class ServiceOnOffManager {

    /**
     * Shared singleton; load reads the login user from it on every call.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private OnServiceOnOffListener mOnServiceOnOffListener;
    private SupportActivity mActivity;
    /**
     * The icon the callback switches between on and off after a successful change.
     */
    private ImageView ivUserServiceOnOff;

    public ServiceOnOffManager(SupportActivity activity,ImageView ivUserServiceOnOff) {
        this.mActivity = activity;
        this.ivUserServiceOnOff = ivUserServiceOnOff;
    }

    public void setOnServiceOnOffListener(OnServiceOnOffListener listener) {
        this.mOnServiceOnOffListener = listener;
    }

    /**
     * 设置当前登录用户的工作状态
     */
    public void load(String workStatus) {
        // A fresh request per call, so each one gets its own callback with its own captured
        // status.
        ServiceOnOffApi serviceOnOffApi = new ServiceOnOffApi(mActivity);
        // This same User instance is what the callback writes workStatus into, so the local status
        // changes only after the server answers with code 0.
        User loginUser = mData.getUserData().getLoginUser(false);
        String userId = loginUser.userId;
        serviceOnOffApi.setUserId(userId);
        serviceOnOffApi.setWorkStatus(workStatus);
        serviceOnOffApi.execute(new DetailCallback(mActivity, mOnServiceOnOffListener,loginUser,workStatus,ivUserServiceOnOff));
    }

    private static class DetailCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakReference<SupportActivity> mActivityRef;
        private OnServiceOnOffListener mOnServiceOnOffListener;
        private User loginUser;
        private String workStatus;
        private WeakReference<ImageView> viewRef;

        public DetailCallback(SupportActivity activity, OnServiceOnOffListener listener,User loginUser,String workStatus,ImageView ivUserServiceOnOff) {
            mActivityRef = new WeakReference<>(activity);
            setFlagShow(7);
            mOnServiceOnOffListener = listener;
            this.loginUser = loginUser;
            this.workStatus = workStatus;
            viewRef = new WeakReference<ImageView>(ivUserServiceOnOff);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom respFrom) {
            SupportActivity activity = mActivityRef.get();
            // When the activity has been collected, the whole response is ignored, including the
            // update of the user's status.
            if (activity != null) {
                if (exception != null) {
                    exception.printStackTrace();
                } else {
                    if (response != null) {
                        int statusCode = response.getStatusCode();
                        // Status code 0 counts as success; any other code only shows a toast and
                        // leaves user, icon and listener untouched.
                        if(statusCode == 0){
                            loginUser.workStatus = workStatus;
                            // Only the exact string "1" selects the on icon; any other value, such
                            // as "0" or null, selects the off icon.
                            if("1".equals(workStatus)){
                                viewRef.get().setImageResource(R.drawable.ic_msetting_on);
                            }
                            else{
                                viewRef.get().setImageResource(R.drawable.ic_msetting_off);

                            }
                            if (mOnServiceOnOffListener != null) {
                                // The listener gets the entity's result, or null when the response
                                // has no entity, so onFinish must handle null.
                                mOnServiceOnOffListener.onFinish(response.getEntity() != null ? response.getEntity().result : null);
                            }
                        }
                        else
                        {
                            ToastUtil.showLong("网络错误");
                        }
                    } else {
                        // A null response is treated the same as a non-zero status code.
                        ToastUtil.showLong("网络错误");
                    }
                }
            }
        }
    }

    /**
     * Called only after a successful change, never on failure.
     */
    public interface OnServiceOnOffListener {
        void onFinish(SimpleResult result);
    }
}
