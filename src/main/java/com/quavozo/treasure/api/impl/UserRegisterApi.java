/*
 * Registers a new account and, through its subclass, resets a password, since both send the same
 * three fields. The public constructor fixes the register command, while the protected one lets a
 * subclass pass its own. The caller then sets mobile, smsCode and password, buildContent copies
 * them into the request map, and the reply is parsed into an Entity of SimpleResult.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 注册: the mobile, the SMS code sent for CODE_REGIST and the password of the new account.
 */
public class UserRegisterApi extends ApiRequestSocketUiCallback<SimpleResult> {

    /**
     * Delegates to the protected constructor, so the command reaches the base class by a single
     * path.
     */
    public UserRegisterApi(Available available) {
        this(Constant.COMMAND_USER_REGISTER, available);
    }

    /**
     * The reset-password request carries the same fields under its own command.
     */
    protected UserRegisterApi(int command, Available available) {
        super(command, available);
    }

    /**
     * These fields are used only by buildContent; the class has no getters for them.
     */
    private String mobile;
    private String smsCode;
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Fields are read directly, not through getters, and each key is sent even when its value
        // is null.
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        map.put("password", password);
        return map;
    }

}
