/*
 * Sends a single caller-supplied userId under COMMAND_BROKER_INFO and parses the reply into an
 * ApiResponse.Entity holding a User. It shares its result type with UserGetInfoApi but takes the
 * id from setUserId instead of from the logged-in user, so any id can be queried.
 */
package com.quavozo.treasure.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.Constant;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

public class UserInfoApi extends ApiRequestSocketUiCallback<User> {

    public UserInfoApi(Available available) {
        super(Constant.COMMAND_BROKER_INFO, available);
    }

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public ApiResponse<User> newApiResponse() {
        return new ApiResponse<>();
    }

    @Override
    public ApiResponse.Entity<User> parseResponse(String content) throws Exception {
        Gson gson = new Gson();
        Type type = new TypeToken<ApiResponse.Entity<User>>() {
        }.getType();
        return gson.fromJson(content, type);
    }

    @Override
    public SocketApiResponse<ApiResponse<User>> newSocketApiResponse() {
        return new SocketApiResponse<>();
    }

    /**
     * Without a prior setUserId call, the map holds userId with a null value, which is passed on
     * unchanged.
     */
    @Override
    protected Map<String, Object> buildContent() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        return map;
    }

}
