/*
 * Reuses the whole register form, with its checks, countdown and reply handling, and changes only
 * the hooks. It sets the title and password hint after the parent has built the layout, and
 * supplies its own SMS type, request, success step and failure text.
 */
package com.quavozo.treasure.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.quavozo.treasure.api.impl.UserResetPasswordApi;
import com.quavozo.treasure.api.impl.entity.Constant;

import support.vx.lang.WeakAvailable;

/**
 * 找回密码: the register form with an SMS code of type CODE_RESET_PWD; the account of the mobile
 * gets the new password, and the screen closes back to the login screen.
 */
public class UserResetPasswordActivity extends UserRegisterActivity {

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mSupportBar.getTitle().setText("找回密码");
        mPassword.setHint("请输入新密码");
    }

    @Override
    protected String getSmsCodeType() {
        return Constant.SMS_CODE_RESET_PWD;
    }

    @Override
    protected void requestSubmit(WeakAvailable available, SubmitApiCallback callback, String mobile, String smsCode, String password) {
        UserResetPasswordApi api = new UserResetPasswordApi(available);
        api.setMobile(mobile);
        api.setSmsCode(smsCode);
        api.setPassword(password);
        api.execute(callback);
    }

    @Override
    protected void onSubmitSuccess(String mobile, String password) {
        Toast.makeText(this, "密码重置成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected String getSubmitFailedText() {
        return "密码重置失败";
    }
}
