/*
 * Reuses the register request's fields, map building and reply parsing, and changes only the
 * command to the reset-password one.
 */
package com.quavozo.treasure.api.impl;

import com.quavozo.treasure.api.impl.entity.Constant;

import support.vx.lang.Available;

/**
 * 设置新密码: the mobile, the SMS code sent for CODE_RESET_PWD and the new password.
 */
public class UserResetPasswordApi extends UserRegisterApi {

    public UserResetPasswordApi(Available available) {
        super(Constant.COMMAND_USER_RESET_PASSWORD, available);
    }
}
