/*
 * Registration form. getSmsCode checks the mobile, starts a 180-second resend countdown and sends
 * SmsCodeApi with the type from getSmsCodeType. submit checks all fields, disables the submit
 * button and hands the values to requestSubmit. Replies reach static callbacks that hold the
 * activity weakly, and each request creates a tag object stored in mGetSmsCodeTag or mSubmitTag,
 * so only the newest request of each kind stays available. getSmsCodeType, requestSubmit,
 * onSubmitSuccess and getSubmitFailedText are the hooks a subclass overrides to reuse the form for
 * another request.
 */
package com.quavozo.treasure.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.treasure.BaseActivity;
import com.quavozo.treasure.R;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.SmsCodeApi;
import com.quavozo.treasure.api.impl.UserRegisterApi;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;
import com.quavozo.treasure.util.CheckInfoUtil;

import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.RegexUtil;

/**
 * 注册: mobile, SMS code (CODE_REGIST) and password. On success the screen returns RESULT_OK with
 * the NAME and PASSWORD extras, and the login screen signs in with them.
 * UserResetPasswordActivity is the same form with another SMS type and request.
 */
public class UserRegisterActivity extends BaseActivity {

    /**
     * Protected so a subclass can retitle the bar and change the password hint after calling
     * super.onCreateSupport.
     */
    protected SupportBar mSupportBar;
    private EditText mMobile;
    private EditText mSmsCode;
    protected EditText mPassword;
    private TextView mGetSmsCode;
    private View mSubmit;
    /**
     * Tags of the newest SMS and submit requests; a pending request whose own tag no longer
     * matches reports itself unavailable.
     */
    private Object mGetSmsCodeTag;
    private Object mSubmitTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("注册");
        mMobile = findViewByID(R.id.mobile);
        mSmsCode = findViewByID(R.id.smsCode);
        mPassword = findViewByID(R.id.password);
        mGetSmsCode = findViewByID(R.id.getSmsCode);
        mSubmit = findViewByID(R.id.btnSubmit);
        mGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsCode();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /** The SMS code type this form asks for. */
    protected String getSmsCodeType() {
        return Constant.SMS_CODE_REGIST;
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        String mobile = mMobile.getText().toString().trim();
        if (EmptyUtil.isEmpty(mobile)) {
            Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!RegexUtil.isChineseMobilePhoneNumber(mobile)) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        //开启获取短信验证码的180秒计时
        new GetSmsCodeTextCounter().restart();
        // Creating GetSmsCodeApiAvailable replaces mGetSmsCodeTag, so an earlier SMS request that
        // is still pending stops being available.
        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(mobile);
        api.setSendType(getSmsCodeType());
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Checks run in this order and only the first failing one shows a message.
     */
    private void submit() {
        String mobile = mMobile.getText().toString().trim();
        String smsCode = mSmsCode.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        if (EmptyUtil.isEmpty(mobile)) {
            Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!RegexUtil.isChineseMobilePhoneNumber(mobile)) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (!CheckInfoUtil.is6Number(smsCode)) {
            Toast.makeText(getApplicationContext(), "请输入6位短信验证码", Toast.LENGTH_SHORT).show();
        } else if (CheckInfoUtil.isPassWord(this, password)) {
            // The button stays disabled until SubmitApiCallback enables it again on a failure.
            // When isPassWord returns false, this method itself shows nothing and sends nothing.
            mSubmit.setEnabled(false);
            // The callback keeps the mobile and password that were sent, so onSubmitSuccess gets
            // those values and not whatever the fields hold later; creating SubmitApiAvailable
            // replaces mSubmitTag.
            requestSubmit(new SubmitApiAvailable(this), new SubmitApiCallback(this, mobile, password), mobile, smsCode, password);
        }
    }

    /**
     * Builds the request with the given availability check, so a reply for a replaced request or a
     * closed screen is not delivered, and sends the reply to callback.
     */
    protected void requestSubmit(WeakAvailable available, SubmitApiCallback callback, String mobile, String smsCode, String password) {
        UserRegisterApi api = new UserRegisterApi(available);
        api.setMobile(mobile);
        api.setSmsCode(smsCode);
        api.setPassword(password);
        api.execute(callback);
    }

    /**
     * The account now exists: the login screen gets its name and password back.
     */
    protected void onSubmitSuccess(String mobile, String password) {
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
        // The caller gets the trimmed mobile as NAME and the trimmed password as PASSWORD.
        Intent intent = new Intent();
        intent.putExtra("NAME", mobile);
        intent.putExtra("PASSWORD", password);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    protected String getSubmitFailedText() {
        return "注册失败";
    }

    /**
     * 短信验证码重新获取的倒计时
     */
    private class GetSmsCodeTextCounter implements Runnable {
        private long mStartTime;
        /**
         * 180,000 ms, the same 180 seconds shown in the first label by restart.
         */
        private final long mMaxTime = 180 * 1000;

        public void restart() {
            mStartTime = System.currentTimeMillis();
            mGetSmsCode.setEnabled(false);
            mGetSmsCode.setText("(" + 180 + "秒)重新获取");
            // The counter reposts itself on mHandlerUi every second. The button stays disabled for
            // the full period even if the SMS request fails, so another code can be asked for only
            // after 180 seconds.
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            long timeInterval = System.currentTimeMillis() - mStartTime;
            if (timeInterval < mMaxTime) {
                // The label is rebuilt from elapsed wall-clock time rather than from counted
                // ticks, so late posts do not drift. Example: 61,500 ms elapsed leaves 118,500 ms,
                // which integer division shows as 118.
                mGetSmsCode.setText("(" + ((mMaxTime - timeInterval) / 1000) + "秒)重新获取");
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // Once 180,000 ms have passed, the button is enabled again and the counter stops
                // reposting.
                mGetSmsCode.setEnabled(true);
                mGetSmsCode.setText("重新获取");
            }
        }
    }

    /**
     * Holds the activity only through WeakObject and does nothing once it is gone.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserRegisterActivity> mActivity;

        public GetSmsCodeApiCallback(UserRegisterActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserRegisterActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Only status 0 counts as sent. A failure with an exception and a failure without one
            // get different texts.
            if (response != null && response.getStatusCode() == 0) {
                Toast.makeText(activity, "短信验证码已发送", Toast.LENGTH_SHORT).show();
            } else if (exception != null) {
                Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the newest request of this screen stays available.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        /**
         * The constructor publishes this tag on the activity. isAvailable compares by identity, so
         * it is true only while no later request has replaced the tag and the base WeakAvailable
         * check also passes.
         */
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(UserRegisterActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UserRegisterActivity activity = (UserRegisterActivity) getObject();
                return activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag;
            }
            return false;
        }
    }

    /**
     * Keeps the mobile and password that were sent. Every branch but success unlocks the submit
     * button again.
     */
    protected static class SubmitApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * Protected so the requestSubmit override in a subclass can receive it.
         */
        private WeakObject<UserRegisterActivity> mActivity;
        private String mMobile;
        private String mPassword;

        public SubmitApiCallback(UserRegisterActivity activity, String mobile, String password) {
            mActivity = WeakObject.create(activity);
            mMobile = mobile;
            mPassword = password;
            setFlagShow(FLAG_SHOW_END);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            UserRegisterActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // The network check comes first, so a network exception wins even when a response
            // object is also present.
            if (ExceptionUtil.isNetworkException(exception)) {
                activity.mSubmit.setEnabled(true);
                Toast.makeText(activity, "网络错误  请检查网络设置", Toast.LENGTH_SHORT).show();
            } else if (response != null && response.getStatusCode() == 0) {
                // Success leaves the submit button disabled; onSubmitSuccess of the running class
                // decides what follows.
                activity.onSubmitSuccess(mMobile, mPassword);
            } else if (response != null && response.getStatusCode() == -2006) {
                activity.mSubmit.setEnabled(true);
                Toast.makeText(activity, "验证码输入有误", Toast.LENGTH_SHORT).show();
            } else {
                activity.mSubmit.setEnabled(true);
                Toast.makeText(activity, activity.getSubmitFailedText(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same newest-request scheme as GetSmsCodeApiAvailable, using mSubmitTag.
     */
    private static class SubmitApiAvailable extends WeakAvailable {
        private Object mSubmitTag = new Object();

        public SubmitApiAvailable(UserRegisterActivity activity) {
            super(activity);
            activity.mSubmitTag = mSubmitTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                UserRegisterActivity activity = (UserRegisterActivity) getObject();
                return activity != null && mSubmitTag == activity.mSubmitTag;
            }
            return false;
        }
    }
}
