/*
 * Fetches account information for one user under the fixed get-user-account-info command. The only
 * input is userId, which buildContent puts in a new map on each call. The JSON reply is parsed
 * into an Entity wrapping UserAccountInfo.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.UserAccountInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 伙伴模式 用户账号信息
 */
public class UserAccountInfoGetApi extends ApiRequestSocketUiCallback<UserAccountInfo> {

    public UserAccountInfoGetApi(Available available) {
        super(Constant.COMMAND_GET_USER_ACCOUNT_INFO, available);
    }

    /**
     * Null until setUserId runs, and sent as a null value in that case.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<UserAccountInfo> newApiResponse() {
        return new ApiResponse<>();
    }

    /**
     * Any mismatch between the reply and Entity<UserAccountInfo> shows up as a Gson exception
     * thrown out of this method.
     */
    @Override
    public ApiResponse.Entity<UserAccountInfo> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<UserAccountInfo>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<UserAccountInfo>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        return map;
    }

}
