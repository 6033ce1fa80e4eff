/*
 * Requests an SMS verification code for a mobile number under the fixed get-SMS-code command. The
 * caller sets mobile and sendType, and buildContent copies them into the request map. The reply is
 * parsed from JSON into an Entity holding a SimpleResult.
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
 * 获取短信验证码，sendType 见 Constant.SMS_CODE_*
 */
public class SmsCodeApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public SmsCodeApi(Available available) {
        super(Constant.COMMAND_GET_SMS_CODE, available);
    }

    /**
     * Both fields stay null until their setters run. buildContent sends them as they are, with no
     * trimming and no format check.
     */
    private String mobile;
    private String sendType;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * A new Gson instance is created for every reply, so nothing is cached between calls. JSON
     * that does not fit Entity<SimpleResult> makes Gson throw.
     */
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
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", getMobile());
        map.put("sendType", getSendType());
        return map;
    }

}
