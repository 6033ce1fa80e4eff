/*
 * Socket request that carries userId, oldPassword and newPassword; result decodes as SimpleResult,
 * and the outcome is read from the status code on the ApiResponse. All three values are taken when
 * buildContent runs on the network thread, so set them before execute.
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
 * 修改密码，-2005 原密码错误
 */
public class ModifyPasswordApi extends ApiRequestSocketUiCallback<SimpleResult> {

    public ModifyPasswordApi(Available available) {
        super(Constant.COMMAND_ChANGE_PASSWORD, available);
    }

    /**
     * Each field stays null until set and is then sent as null.
     */
    private String userId;
    private String oldPassword;
    private String newPassword;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public ApiResponse<SimpleResult> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<SimpleResult> parseResponse(String content) throws Exception {
        // The TypeToken keeps the generic argument, so result is built as a SimpleResult.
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
        // A new map per call, because the base class appends common fields into the returned map
        // before serializing.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("oldPassword", getOldPassword());
        map.put("newPassword", getNewPassword());
        return map;
    }

}
